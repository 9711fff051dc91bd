/*
 * Body of an IAB response, holding the numeric result, result code, receipt results, device and
 * product ID. IABResponse.isError treats a result of 1 as success. Several getters substitute
 * defaults for missing fields, so callers need not null-check those fields.
 */
package tv.accedo.astro.common.model.iab;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IABResponseBody {
    private int result;

    private String resultcode;

    @SerializedName("receiptresult")
    private List<ReceiptResult> receiptResult;

    private String device;
    private String productid;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public List<ReceiptResult> getReceiptResult() {
        // A missing list yields a new empty list on each call, so anything added to it is not
        // kept.
        if(receiptResult == null) {
            return new ArrayList<>();
        }
        return receiptResult;
    }

    public void setReceiptResult(List<ReceiptResult> receiptResult) {
        this.receiptResult = receiptResult;
    }

    public String getDevice() {
        if(device == null) {
            // Placeholder returned when the device field is absent. It never equals "AND", so the
            // purchase-check exception in IABResponse does not apply and no null is compared.
            return  "UNKNOWN_DEVICE";
        }
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProductid() {
        if(productid == null) {
            return "PRODUCT_DEVICE";
        }
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }
}
