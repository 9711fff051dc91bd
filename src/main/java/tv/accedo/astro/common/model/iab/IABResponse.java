package tv.accedo.astro.common.model.iab;

import com.google.gson.annotations.SerializedName;

public class IABResponse {
    @SerializedName("body")
    private IABResponseBody body;

    @SerializedName("siginfo")
    private IABSigningInfo signingInfo;

    public IABSigningInfo getSigningInfo() {
        return signingInfo;
    }

    public void setSigningInfo(IABSigningInfo signingInfo) {
        this.signingInfo = signingInfo;
    }

    public IABResponseBody getBody() {
        return body;
    }

    public void setBody(IABResponseBody body) {
        this.body = body;
    }

    /**
     * Result=1 is the success return code.
     *
     * @return true if the body is missing or its result is not 1
     */
    public boolean isError() {
        return body == null || body.getResult() != 1;
    }

    /**
     * Used for the valid-to-purchase check. Outside the one accepted case it defers to isError, so
     * a missing body is still an error. getDevice falls back to "UNKNOWN_DEVICE", which never
     * matches "AND".
     */
    public boolean isValidToPurchaseRequestError() {
        // Result 0 with result code "202" on device "AND" is not treated as an error
        if (body != null) {
            if (body.getResult() == 0
                    && body.getResultcode().equals("202")
                    && body.getDevice().equals("AND")) {
                return false;
            }
        }

        return isError();
    }
}
