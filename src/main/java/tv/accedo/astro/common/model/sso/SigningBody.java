/*
 * Payload for single sign-on requests and replies, so one object carries both what the app sends
 * and what the server returns. It sends username, partner key, language, password, email,
 * password-change values and coupon code, and it returns result code, result text, business token,
 * return URL, error list, user status and credentials. There are no SerializedName annotations, so
 * under default Gson naming each field name is also its JSON key. The empty constructor lets Gson
 * build instances for replies. Fields with no setter here, such as resultcode, result, userStatus
 * and userCredentials, get their values only when a reply is read.
 */
package tv.accedo.astro.common.model.sso;

import java.util.List;

import tv.accedo.astro.service.Telkomsel.UserCredentials;

public class SigningBody {
    private String username;
    private String partnerkey;
    private String email;
    private String language;
    private String password;
    private String resultcode;
    private String businesstoken;
    /**
     * Stays null until a reply supplies it, and getResulterrorarray returns it as it is, so
     * callers have to handle null.
     */
    private List<ResultErrorArray> resulterrorarray;
    private String returnurl;
    private String portaluserid;
    private String userid;
    private String msisdn;
    private String couponcode;
    private String tbtticketid;
    private String result;
    private String hemisphereid;
    private String fbemail;
    private String newpassword;
    private String oldpassword;
    private String emailaddress;
    private String isvalidated;
    /**
     * A primitive int, so it reads 0 rather than null when a reply leaves it out.
     */
    private int userStatus;
    private UserCredentials userCredentials;

    /**
     * The email is copied into both email and emailaddress, so the two fields start equal. A later
     * setEmailaddresss changes only emailaddress.
     */
    public SigningBody(String username, String partnerkey, String email, String language, String password) {
        this.username = username;
        this.partnerkey = partnerkey;
        this.email = email;
        this.emailaddress = email;
        this.language = language;
        this.password = password;
    }

    /**
     * Creates an empty instance, either to be built up field by field with setters for a request
     * or to be filled by Gson from a reply.
     */
    public SigningBody() {

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPartnerkey() {
        return partnerkey;
    }

    public void setPartnerkey(String partnerkey) {
        this.partnerkey = partnerkey;
    }

    public void setPortaluserid(String portaluserid) { this.portaluserid = portaluserid; }

    /**
     * Reads emailaddress, not email; the email field has no getter in this class.
     */
    public String getEmailaddresss() {
        return emailaddress;
    }

    public void setEmailaddresss(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResultcode() {
        return resultcode;
    }

    public String getResult() {
        return result;
    }

    public List<ResultErrorArray> getResulterrorarray() { return resulterrorarray; }

    public String getTbtticketid() {
        return tbtticketid;
    }

    public void setTbtticketid(String tbtticketid) {
        this.tbtticketid = tbtticketid;
    }

    public String getHemisphereid() {
        return hemisphereid;
    }

    public void setHemisphereid(String hemisphereid) {
        this.hemisphereid = hemisphereid;
    }

    public String getPortaluserid() {
        return portaluserid;
    }

    public String getBusinesstoken() {
        return businesstoken;
    }

    public String getReturnurl() {
        return returnurl;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * This is the only writer for msisdn, and the class has no getter for it.
     */
    public void setMSISDN(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCouponcode() {
        return couponcode;
    }

    public void setCouponcode(String couponcode) {
        this.couponcode = couponcode;
    }

    public void setBusinesstoken(String businesstoken) {
        this.businesstoken = businesstoken;
    }

    /**
     * Writes the returnurl field that getReturnurl reads.
     */
    public void setReturnUrl(String retunrurl) {
        this.returnurl = retunrurl;
    }

    public String getFbemail() {
        return fbemail;
    }

    public void setFbemail(String fbemail) {
        this.fbemail = fbemail;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public String getIsValidated() {
        return isvalidated;
    }

    /**
     * The validation flag is stored as text rather than a boolean and is returned unchanged by
     * getIsValidated.
     */
    public void setIsValidated(String validated) {
        this.isvalidated = validated;
    }

    /**
     * One error entry from a reply's error list, holding a code, a description and a message meant
     * for display. It has no setters, so its values come from the reply.
     */
    public class ResultErrorArray {
        private String errorcode;
        private String errordescription;
        private String erroruimessage;

        public String getErrorcode() {
            return errorcode;
        }

        public String getErrordescription() {
            return errordescription;
        }

        public String getErroruimessage() {
            return erroruimessage;
        }
    }
}
