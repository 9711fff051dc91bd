/*
 * One entry of the receipt-result list in an IAB response body, holding a code and its receipt
 * data as plain strings.
 */
package tv.accedo.astro.common.model.iab;

public class ReceiptResult {
    private String code;
    private String receiptdata;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReceiptdata() {
        return receiptdata;
    }

    public void setReceiptdata(String receiptdata) {
        this.receiptdata = receiptdata;
    }
}
