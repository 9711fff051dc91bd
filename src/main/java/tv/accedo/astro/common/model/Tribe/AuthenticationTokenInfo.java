/*
 * Holds token details that Gson reads from a JSON response: the owner id, a creation time and a
 * lifetime in seconds, exposed through getters only.
 */
package tv.accedo.astro.common.model.Tribe;

import com.google.gson.annotations.SerializedName;

import tv.accedo.astro.network.responses.BaseTribeResponse;

public class AuthenticationTokenInfo extends BaseTribeResponse {

    @SerializedName("resource_owner_id")
    private int resource_owner_id;

    /**
     * Kept as the raw long, with no unit conversion applied in this class.
     */
    @SerializedName("created_at")
    private long created_at;

    @SerializedName("expires_in_seconds")
    private int expires_in_seconds;

    public long getCreatedAt() {
        return created_at;
    }

    public int getResourceOwnerId() {
        return resource_owner_id;
    }

    public int getExpiresInSeconds() {
        return expires_in_seconds;
    }

}
