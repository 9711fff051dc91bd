/*
 * Declares fetching a profile for a numeric account id.
 */
package tv.accedo.astro.repository;

import rx.Observable;

import tv.accedo.astro.common.model.Tribe.Profile;

public interface ProfileRepository2 {

    Observable<Profile> fetchProfile(int accountId);
}
