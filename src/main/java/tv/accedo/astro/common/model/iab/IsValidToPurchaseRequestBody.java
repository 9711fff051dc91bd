/*
 * Request body for the is-valid-to-purchase IAB call. It adds an integer user ID and ISP ID to the
 * partner key held by IABRequestBaseBody.
 */
package tv.accedo.astro.common.model.iab;

public class IsValidToPurchaseRequestBody extends IABRequestBaseBody {
    private int userid;
    private int isp_id;

    public IsValidToPurchaseRequestBody(int userid, String partnerkey, int isp_id) {
        super(partnerkey);
        this.userid = userid;
        this.isp_id = isp_id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getIsp_id() {
        return isp_id;
    }

    public void setIsp_id(int isp_id) {
        this.isp_id = isp_id;
    }
}
