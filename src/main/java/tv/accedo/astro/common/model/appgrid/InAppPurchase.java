/*
 * In-app purchase settings. The partner key and password getters turn null into "" so callers
 * never see null for them; the domain getter returns null if unset.
 */
package tv.accedo.astro.common.model.appgrid;

public class InAppPurchase {

    private String domain;
    private String pk;
    private String pp;

    public String getIABDomain() {
        return domain;
    }

    public void setIABDomain(String domain) {
        this.domain = domain;
    }


    public String getIABPartnerKey() {
        return pk == null ? "" : pk;
    }

    public void setIABPartnerKey(String pk) {
        this.pk = pk;
    }

    public String getIABPartnerPassword() {
        return pp == null ? "" : pp;
    }

    public void setIABPartnerPassword(String pp) {
        this.pp = pp;
    }

}
