package tv.accedo.astro.common.model.sso;

/**
 * The "siginfo" part of a signed request: the request time and the signature over it. Gson uses
 * the field names as JSON keys.
 */
public class SigningInfo {
    private String timestamp;
    private String signature;

    public SigningInfo(String timestamp, String signature) {
        this.timestamp = timestamp;
        this.signature = signature;
    }
}
