/*
 * Holds an authorization token response together with its user, packages, entitlements and
 * applicable countries. isValid depends on a non-zero created_at, for example one set through
 * setCreationTime; while it is zero, the token counts as invalid. The region-aware methods filter
 * entitlements and subscriptions by the country code from AppConfig, so their results follow the
 * app's current country. The subscription lookups catch any exception and fall back to false or to
 * empty results.
 */
package tv.accedo.astro.common.model.Tribe;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tv.accedo.astro.network.responses.BaseTribeResponse;
import tv.accedo.astro.service.config.AppConfig;

public class AuthorizationToken extends BaseTribeResponse {

    /**
     * Added to created_at in isValid and passed to Date, which reads milliseconds, so both values
     * must use that unit.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("token")
    private String token;
    @SerializedName("mpx_user_id")
    private String mpx_user_id;
    @SerializedName("idle_timeout")
    private long idle_timeout;
    @SerializedName("user")
    private TribeUser user;
    @SerializedName("applicable_countries")
    private String applicableCountries;

    @SerializedName("packages")
    private String[] packages;

    private long created_at;

    @SerializedName("entitlements")
    private String entitlements;


    public AuthorizationToken(long duration, String token, String mpx_user_id, long idle_timeout, TribeUser user, String applicableCountries, String[] packages, String entitlements) {
        this.duration = duration;
        this.token = token;
        this.mpx_user_id = mpx_user_id;
        this.idle_timeout = idle_timeout;
        this.user = user;
        this.applicableCountries = applicableCountries;
        this.packages = packages;
        this.entitlements = entitlements;
    }

    public void setCreationTime(long creationTime) {
        this.created_at = creationTime;
    }

    /**
     * A non-empty token with created_at set stays valid until created_at plus duration; for
     * example created_at 1000 and duration 500 expire at millisecond 1500 after the epoch.
     */
    public boolean isValid() {
        if (token != null && token.length() > 0) {

            if (created_at != 0) {
                Date now = new Date();
                Date expired = new Date(created_at + duration);
                return now.before(expired);
            }

        }

        return false;
    }

    public String getToken() {
        return token;
    }

    /**
     * A missing user is reported as the string 0 rather than null.
     */
    public String getUserId() {
        return String.valueOf(user == null ? 0 : user.getId());
    }

    /**
     * No user gives the string 0, while a user with a null public id gives the string null through
     * String.valueOf.
     */
    public String getPublicId() {
        return String.valueOf(user == null ? 0 :
               user.getPublicId());
    }

    /**
     * True only when the user's isp equals a fixed literal exactly, case included.
     */
    public boolean isNetworkXL() {
        return "XL".equals(user.getIsp());
    }

    public String getApplicableCountries() {
        return applicableCountries;
    }

    /**
     * Splits entitlements on the pipe character and keeps the entries that contain the country
     * code anywhere, each followed by a pipe. For example, with country MY, A_MY|B_SG gives A_MY|.
     * No match gives an empty string.
     */
    public String getEntitlementsByRegion() {
        String country = AppConfig.getInstance().getCountryCode();

        String[] entitlementList = entitlements.split("\\|");

        StringBuilder builder = new StringBuilder();

        for (String ent : entitlementList) {
            if (ent.contains(country)) {
                builder.append(ent);
                builder.append("|");
            }
        }
        return builder.toString();
    }

    public String getEntitlements() {
        return entitlements;
    }

    /**
     * Returns a new empty array for null or empty input; otherwise it returns the comma-separated
     * parts, so a,b gives two entries.
     */
    public String[] getApplicableCountriesArray() {
        String[] emptyArray = {};
        if (applicableCountries == null || applicableCountries.equals("")) {
            return emptyArray;
        }else {
            return TextUtils.split(applicableCountries, ",");
        }
    }

    /**
     * True when any non-null subscription has a package country code equal to the current country;
     * a missing user, no subscriptions or any exception gives false.
     */
    public boolean isTribeUserSubscribed() {
        try {
            String cCode = AppConfig.getInstance().getCountryCode();

            if (getUser() != null && getUser().getSubscriptions() != null && getUser().getSubscriptions().length > 0) {
                for (Subscription subscription : getUser().getSubscriptions()) {
                    if (subscription != null && subscription.getPackageCountryCode().equals(cCode))
                        return true;
                }
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Collects matching subscriptions in order. The array is built only after the loop, so an
     * exception returns the empty array and discards any partial matches.
     */
    public Subscription[] getSubscriptionByRegion() {
        Subscription[] returnSubsriptions = {};
        ArrayList<Subscription> regionalSubscription = new ArrayList<>();
        String cCode = AppConfig.getInstance().getCountryCode();

        try {
            if (getUser() != null && getUser().getSubscriptions() != null && getUser().getSubscriptions().length > 0) {
                for (Subscription subscription : getUser().getSubscriptions()) {
                    if (subscription != null && subscription.getPackageCountryCode().equals(cCode))
                        regionalSubscription.add(subscription);
                }
            }

            returnSubsriptions = regionalSubscription.toArray(new Subscription[regionalSubscription.size()]);
        } catch (Exception ignored) {
        }

        return returnSubsriptions;
    }

    /**
     * Copies the subscription references into a new list, so callers can add or remove entries
     * without changing the user's array.
     */
    public ArrayList<Subscription> getSubscriptionForAllRegion() {
        ArrayList<Subscription> returnSubsriptions = new ArrayList<>();

        try {
            if (getUser() != null && getUser().getSubscriptions() != null && getUser().getSubscriptions().length > 0) {
                returnSubsriptions = new ArrayList<>(Arrays.asList(getUser().getSubscriptions()));
            }
        } catch (Exception ignored) {
        }

        return returnSubsriptions;
    }

    public TribeUser getUser() {
        return user;
    }

}
