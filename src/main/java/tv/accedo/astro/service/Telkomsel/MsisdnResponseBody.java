package tv.accedo.astro.service.Telkomsel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the carrier lookup: the number of the device's line, empty or absent when the carrier
 * does not know it.
 */
public class MsisdnResponseBody {

    @SerializedName("msisdn")
    private String msisdn;

    public String getMsisdn() {
        return msisdn;
    }
}
