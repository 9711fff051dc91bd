/*
 * Holds the error and error_description keys of a reply. Neither field has a getter.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

public class BaseTribeResponse {

    @SerializedName("error")
    private String error;

    @SerializedName("error_description")
    private String error_description;

}
