/*
 * Request envelope for the IAB calls. It pairs a signing-info block under "siginfo" with a body
 * under "body", and the body may be any IABRequestBaseBody subclass, such as
 * IsValidToPurchaseRequestBody.
 */
package tv.accedo.astro.common.model.iab;

import com.google.gson.annotations.SerializedName;

import tv.accedo.astro.common.model.sso.SigningInfo;

public class IABRequest {
    @SerializedName("siginfo")
    private SigningInfo siginfo;

    @SerializedName("body")
    private IABRequestBaseBody body;

    public IABRequest(SigningInfo signature, IABRequestBaseBody baseBody) {
        this.siginfo = signature;
        this.body = baseBody;
    }

    public SigningInfo getSiginfo() {
        return siginfo;
    }

    public void setSiginfo(SigningInfo siginfo) {
        this.siginfo = siginfo;
    }

    public IABRequestBaseBody getBody() {
        return body;
    }

    public void setBody(IABRequestBaseBody body) {
        this.body = body;
    }
}
