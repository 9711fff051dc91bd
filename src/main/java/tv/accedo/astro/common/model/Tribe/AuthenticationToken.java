package tv.accedo.astro.common.model.Tribe;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import tv.accedo.astro.network.responses.BaseTribeResponse;

/**
 * OAuth token answer of /api/oauth/token. created_at is the issue time and expires_in the
 * lifetime, both in seconds, as the server sends them.
 */
public class AuthenticationToken extends BaseTribeResponse {

    /**
     * A token with less than this much lifetime left counts as expiring.
     */
    private static final long EXPIRING_MARGIN_MS = 5 * 60 * 1000L;

    @SerializedName("access_token")
    private String access_token;

    @SerializedName("refresh_token")
    private String refresh_token;

    @SerializedName("expires_in")
    private long expires_in;

    @SerializedName("created_at")
    private long created_at;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    private long getExpiryTime() {
        return (created_at + expires_in) * 1000L;
    }

    /**
     * Needs a non-empty access token that has not expired yet.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(access_token) && System.currentTimeMillis() < getExpiryTime();
    }

    public boolean isExpiring() {
        return getExpiryTime() - System.currentTimeMillis() < EXPIRING_MARGIN_MS;
    }
}
