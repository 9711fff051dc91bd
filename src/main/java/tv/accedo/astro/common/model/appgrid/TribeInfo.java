/*
 * Client credentials read from JSON under short keys "ci" and "cs", plus a domain, a timeout and a
 * group of service entries. Only getters exist, so all values come from deserialization.
 */
package tv.accedo.astro.common.model.appgrid;

import com.google.gson.annotations.SerializedName;

public class TribeInfo {

    @SerializedName("ci")
    private String clientId;
    @SerializedName("cs")
    private String clientSecret;
    private String domain;
    private TribeServices services;
    /**
     * Kept as text; nothing here parses it as a number or a unit.
     */
    private String timeout;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns the services field despite the different method name.
     */
    public TribeServices getRequests() {
        return services;
    }

    public String getTimeout() {
        return timeout;
    }

    /**
     * Maps short JSON keys to request entries, such as "cu" to createUser and "dm" to
     * detectMSISDN; each getter returns its value as parsed.
     */
    public class TribeServices {

        @SerializedName("cu")
        private String createUser;
        @SerializedName("balance")
        private String dataBalance;
        @SerializedName("dm")
        private String detectMSISDN;
        @SerializedName("otp")
        private String generateOTP;
        @SerializedName("me")
        private String me;
        @SerializedName("mpx")
        private String mpxToken;
        @SerializedName("oauth")
        private String oauthToken;
        @SerializedName("info")
        private String oauthTokenInfo;

        public String getCreateUser() {
            return createUser;
        }

        public String getDataBalance() {
            return dataBalance;
        }

        public String getDetectMSISDN() {
            return detectMSISDN;
        }

        public String getGenerateOTP() {
            return generateOTP;
        }

        public String getMpxToken() {
            return mpxToken;
        }

        public String getOauthToken() {
            return oauthToken;
        }

        public String getOauthTokenInfo() {
            return oauthTokenInfo;
        }
    }
}
