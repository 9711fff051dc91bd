/*
 * Request body with setters but no getters for partner key, user id and msisdn, so its values are
 * read only when the object is serialized.
 */
package tv.accedo.astro.common.model.sso;

public class SigningTelkomselBody {
    private String partnerkey;
    private String userId;
    private String msisdn;

    public void setPartnerkey(String partnerkey) {
        this.partnerkey = partnerkey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMSISDN(String msisdn) {
        this.msisdn = msisdn;
    }
}
