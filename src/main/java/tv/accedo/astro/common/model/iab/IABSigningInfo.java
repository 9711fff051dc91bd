/*
 * Signing-info block returned in IAB responses. It extends SigningInfo, whose constructor takes
 * the signature and payload, and adds the result description, UI language and UI message read from
 * the response.
 */
package tv.accedo.astro.common.model.iab;

import tv.accedo.astro.common.model.sso.SigningInfo;

public class IABSigningInfo extends SigningInfo {

    /**
     * These three fields have no SerializedName, so Gson matches them to JSON keys with the same
     * lowercase names.
     */
    private String resultdescription;
    private String resultuilanguage;

    private String resultuimessage;

    public IABSigningInfo(String signature, String payload) {
        super(signature, payload);
    }

    public String getResultdescription() {
        return resultdescription;
    }

    public void setResultdescription(String resultdescription) {
        this.resultdescription = resultdescription;
    }

    public String getResultuilanguage() {
        return resultuilanguage;
    }

    public void setResultuilanguage(String resultuilanguage) {
        this.resultuilanguage = resultuilanguage;
    }

    public String getResultuimessage() {
        return resultuimessage;
    }

    public void setResultuimessage(String resultuimessage) {
        this.resultuimessage = resultuimessage;
    }
}
