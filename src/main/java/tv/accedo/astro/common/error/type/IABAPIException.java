/*
 * Checked error, since it extends Throwable directly, that carries a server error code and the
 * IABResponse it came with. Its message is always empty, so callers read getErrorCode instead.
 */
package tv.accedo.astro.common.error.type;

import tv.accedo.astro.common.model.iab.IABResponse;

public class IABAPIException extends Throwable {
    /**
     * Stays false until the setter is called after construction.
     */
    private boolean isValidToPurchaseApiCallFail;
    private String errorCode;
    private IABResponse responseObject;

    public IABAPIException(String errorCode, IABResponse responseObject) {
        super("");
        this.errorCode = errorCode;
        this.responseObject = responseObject;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isValidToPurchaseApiCallFail() {
        return isValidToPurchaseApiCallFail;
    }

    public void setValidToPurchaseApiCallFail(boolean isValidToPurchaseApiCallFail) {
        this.isValidToPurchaseApiCallFail = isValidToPurchaseApiCallFail;
    }
}
