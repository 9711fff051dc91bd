/*
 * Wraps the sign-in reply: the object under the signInResponse key is read as a GuestUser and
 * returned unchanged by the getter.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

import tv.accedo.astro.common.model.TribeMiddleware.GuestUser;

public class SignInResponse {

    @SerializedName("signInResponse")
    private GuestUser guestUser;

    public GuestUser getGuestUser() {
        return guestUser;
    }
}
