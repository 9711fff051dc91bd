/*
 * Holds named link strings and looks them up either through a direct getter or by a text key.
 */
package tv.accedo.astro.common.model.appgrid;

public class Links {

    private String pg;
    private String fbLink;
    private String becomeXL;
    private String subs;
    private String faq;
    private String supportEnquiry;
    private String customerSupport;
    private String aboutTribe;
    private String findOutlet;
    private String socialSuggestion;

    /**
     * Lower-cases the key and matches it against fixed names, so "FAQ" becomes "faq" and returns
     * getFAQLink(). Null or unknown keys return "", while a known key whose field is unset returns
     * null. subs and becomeXL have no key and are reachable only through their getters.
     */
    public String getLinkByKey(String key) {
        if (key == null) {
            return "";
        }
        try {
            switch (key.toLowerCase()) {

                case "customersupport":
                    return getCustomerSupportLink();
                case "faq":
                    return getFAQLink();
                case "supportenquiry":
                    return getSupportEnquiryLink();
                case "abouttribe":
                    return getAboutTribe();
                case "findoutlet":
                    return getFindOutlet();
                case "socialsuggestion":
                    return getSocialSuggestion();
                case "pg":
                    return getPg();
                case "fblink":
                    return getFbLink();
                default:
                    return "";
            }
        } catch (Exception ignored) {

        }
        // Reached only when the switch throws, which the empty catch turns into "".
        return "";
    }

    public String getSubs() {
        return subs;
    }

    public String getBecomeXL() {
        return becomeXL;
    }

    public String getFAQLink() {
        return faq;
    }

    public String getSupportEnquiryLink() {
        return supportEnquiry;
    }

    public String getCustomerSupportLink() {
        return customerSupport;
    }

    public String getAboutTribe() {
        return aboutTribe;
    }

    public String getFindOutlet() {
        return findOutlet;
    }

    public String getSocialSuggestion() {
        return socialSuggestion;
    }

    public String getPg() {
        return pg;
    }

    public String getFbLink() {
        return fbLink;
    }
}
