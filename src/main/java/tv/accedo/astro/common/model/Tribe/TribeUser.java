/*
 * Holds a user read by Gson: identity fields, an optional list of profiles and an array of
 * subscriptions. getProfile exposes only the first profile, and isSubscribed counts subscriptions
 * from every country, unlike the country filters in AuthorizationToken. code is not filled by the
 * constructor and is changed afterwards through setCode.
 */
package tv.accedo.astro.common.model.Tribe;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class TribeUser {

    @SerializedName("id")
    private int id;

    private String name;

    @SerializedName("email")
    private String email;

    /**
     * Kept as a BigInteger, so long numeric values are held without overflowing an int or long.
     */
    @SerializedName("msisdn")
    private BigInteger msisdn;

    @SerializedName("public_id")
    private String public_id;

    @SerializedName("registered")
    private boolean registered = false;

    @SerializedName("role")
    private String role;

    @SerializedName("status")
    private String status;

    @SerializedName("isp")
    private String isp;

    @SerializedName("profiles")
    private List<Profile> profile;

    @SerializedName("subscriptions")
    private Subscription[] subscriptions;

    private int code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public BigInteger getMsisdn() {
        return msisdn;
    }

    public String getPublicId() {
        return public_id;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getIsp() {
        return isp;
    }

    /**
     * Returns only the first profile, or null when the list is absent or empty.
     */
    public Profile getProfile() {
        return profile != null && !profile.isEmpty() ? profile.get(0) : null;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    /**
     * True when the array has at least one entry, whatever country the package belongs to.
     */
    public boolean isSubscribed() {
        return subscriptions != null && subscriptions.length != 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Sets every field except isp, profile and code, which keep their defaults of null, null and
     * zero.
     */
    public TribeUser(int id, String email, BigInteger msisdn, String public_id,
                     boolean registered, String name, String role, String status, Subscription[] subscriptions) {
        this.id = id;
        this.email = email;
        this.msisdn = msisdn;
        this.public_id = public_id;
        this.registered = registered;
        this.name = name;
        this.role = role;
        this.status = status;
        this.subscriptions = subscriptions;
    }
}
