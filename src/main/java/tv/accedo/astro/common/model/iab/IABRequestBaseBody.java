/*
 * Base body for IAB requests, carrying the partner key that subclasses such as
 * IsValidToPurchaseRequestBody pass up through their constructors.
 */
package tv.accedo.astro.common.model.iab;

public class IABRequestBaseBody {
    private String partnerkey;

    public IABRequestBaseBody(String partnerkey) {
        this.partnerkey = partnerkey;
    }

    public String getPartnerkey() {
        return partnerkey;
    }

    public void setPartnerkey(String partnerkey) {
        this.partnerkey = partnerkey;
    }
}
