package tv.accedo.astro.common.model.sso;

import com.google.gson.annotations.SerializedName;

/**
 * The "siginfo" part of a signed request: the request time and the signature over it. Gson uses
 * the field names as JSON keys, the signature as "sig" like the request bodies built by hand.
 */
public class SigningInfo {
    private String timestamp;
    @SerializedName("sig")
    private String signature;

    public SigningInfo(String timestamp, String signature) {
        this.timestamp = timestamp;
        this.signature = signature;
    }
}
