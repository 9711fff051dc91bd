/*
 * Declares the two guest sign-in calls: obtaining a key from a text and a time, then exchanging it
 * for a GuestUser.
 */
package tv.accedo.astro.repository;

import rx.Observable;

import tv.accedo.astro.common.model.TribeMiddleware.GuestUser;

public interface GuestAuthService {

   Observable<String> fetchKey(String deviceId, long currentTime);

    Observable<GuestUser> fetchGuestUser(String random_text_key, long currentTime, String token_key);
}
