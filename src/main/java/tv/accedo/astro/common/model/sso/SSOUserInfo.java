/*
 * Envelope for single sign-on exchanges that pairs signing info with a SigningBody. Gson maps the
 * two fields to the JSON keys siginfo and body, so the Java names can change but those keys must
 * stay as they are.
 */
package tv.accedo.astro.common.model.sso;

import com.google.gson.annotations.SerializedName;

public class SSOUserInfo {
    @SerializedName("siginfo")
    private SigningInfo signingInfo;
    @SerializedName("body")
    private SigningBody signingBody;

    public SSOUserInfo(SigningInfo signingInfo, SigningBody signingBody) {
        this.signingInfo = signingInfo;
        this.signingBody = signingBody;
    }

    public SigningInfo getSigningInfo() {
        return signingInfo;
    }

    public void setSigningInfo(SigningInfo signingInfo) {
        this.signingInfo = signingInfo;
    }

    public SigningBody getSigningBody() {
        return signingBody;
    }

    public void setSigningBody(SigningBody signingBody) {
        this.signingBody = signingBody;
    }
}
