package tv.accedo.astro.common.model.TribeMiddleware;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.Tribe.TribeUser;

/**
 * The guest sign-in answer of the middleware: an mpx authorization for the guest account together
 * with that account's user data, in one flat object. The keys are those of the Tribe mpx token
 * and user.
 */
public class GuestUser {

    @SerializedName("duration")
    private long duration;

    @SerializedName("token")
    private String token;

    @SerializedName("mpx_user_id")
    private String mpx_user_id;

    @SerializedName("idle_timeout")
    private long idle_timeout;

    @SerializedName("applicable_countries")
    private String applicable_countries;

    @SerializedName("packages")
    private String[] packages;

    @SerializedName("entitlements")
    private String entitlements;

    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("msisdn")
    private BigInteger msisdn;

    @SerializedName("public_id")
    private String public_id;

    @SerializedName("registered")
    private boolean registered;

    @SerializedName("name")
    private String name;

    @SerializedName("role")
    private String role;

    @SerializedName("status")
    private String status;

    @SerializedName("subscriptions")
    private Subscription[] subscriptions;

    /**
     * Builds the authorization the app keeps for a signed-in user, with the guest as its user.
     * The creation time is left for the caller to set.
     */
    public static AuthorizationToken mapToAuthorizationToken(GuestUser guestUser) {
        TribeUser user = new TribeUser(guestUser.id, guestUser.email, guestUser.msisdn, guestUser.public_id,
                guestUser.registered, guestUser.name, guestUser.role, guestUser.status, guestUser.subscriptions);
        return new AuthorizationToken(guestUser.duration, guestUser.token, guestUser.mpx_user_id, guestUser.idle_timeout,
                user, guestUser.applicable_countries, guestUser.packages, guestUser.entitlements);
    }
}
