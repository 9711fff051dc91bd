/*
 * Envelope that pairs signing info with the smaller body type, which carries only a partner key, a
 * user id and an msisdn. Gson writes the two fields under the JSON keys siginfo and body, in the
 * same layout as SSOUserInfo.
 */
package tv.accedo.astro.common.model.sso;

import com.google.gson.annotations.SerializedName;

public class SSOTelkomselUserInfo {
    /**
     * The annotated keys, not the Java field names, are what appear in the JSON, so the fields can
     * be renamed without changing the payload.
     */
    @SerializedName("siginfo")
    private SigningInfo signingInfo;
    @SerializedName("body")
    private SigningTelkomselBody signingBody;

    public SSOTelkomselUserInfo(SigningInfo signingInfo, SigningTelkomselBody signingBody) {
        this.signingInfo = signingInfo;
        this.signingBody = signingBody;
    }

    public SigningInfo getSigningInfo() {
        return signingInfo;
    }

    public void setSigningInfo(SigningInfo signingInfo) {
        this.signingInfo = signingInfo;
    }

    public SigningTelkomselBody getSigningBody() {
        return signingBody;
    }

    public void setSigningBody(SigningTelkomselBody signingBody) {
        this.signingBody = signingBody;
    }
}
