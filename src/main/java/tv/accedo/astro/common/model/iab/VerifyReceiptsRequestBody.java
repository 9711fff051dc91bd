package tv.accedo.astro.common.model.iab;

import java.util.List;

/**
 * Body for receipt verification: the inherited partnerkey, the user, the user's access token and
 * the receipts, serialized under these field names.
 */
public class VerifyReceiptsRequestBody extends IABRequestBaseBody {
    private int userid;
    private String accesstoken;
    private List<VerifyReceiptsRequestReceiptData> receipts;

    public VerifyReceiptsRequestBody(String partnerkey, int userid, String accesstoken, List<VerifyReceiptsRequestReceiptData> receipts) {
        super(partnerkey);
        this.userid = userid;
        this.accesstoken = accesstoken;
        this.receipts = receipts;
    }
}
