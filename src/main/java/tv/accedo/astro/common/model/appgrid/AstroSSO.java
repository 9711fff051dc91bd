/*
 * Sign-on settings read from JSON: a domain plus partner key and password stored under the short
 * keys "pk" and "pp". Only getters exist, so values come from deserialization.
 */
package tv.accedo.astro.common.model.appgrid;

import com.google.gson.annotations.SerializedName;

public class AstroSSO {

    private String domain;
    @SerializedName("pk")
    private String partnerKey;
    @SerializedName("pp")
    private String partnerPassword;

    public String getDomain() {
        return domain;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPartnerPassword() {
        return partnerPassword;
    }
}
