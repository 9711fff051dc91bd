/*
 * Receipt to send for verification: a product ID, receipt data and payload, plus a single string
 * built by joining all three.
 */
package tv.accedo.astro.common.model.iab;

public class VerifyReceiptsRequestReceiptData {
    private String productid;
    private String receiptdata;
    private String payload;

    public VerifyReceiptsRequestReceiptData(String productid, String receiptdata, String payload) {
        this.productid = productid;
        this.receiptdata = receiptdata;
        this.payload = payload;
    }

    public String getProductid() {
        // A null product ID or null receipt data reads as an empty string. The payload has no such
        // default, so a null payload appears as "null" in the joined string.
        return productid == null ? "" : productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getReceiptdata() {
        return receiptdata == null ? "" : receiptdata;
    }

    public void setReceiptdata(String receiptdata) {
        this.receiptdata = receiptdata;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSignInfoString() {
        // Joins the key names and values in fixed order with no separators; for example, payload
        // "p", productid "x" and receiptdata "r" give "payloadpproductidxreceiptdatar".
        return "payload" + getPayload() + "productid" + getProductid() + "receiptdata" + getReceiptdata();
    }

}
