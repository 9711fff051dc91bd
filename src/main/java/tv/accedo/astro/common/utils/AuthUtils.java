/*
 * Builds request signatures and hashes, maps SSO error codes to SSOErrorType entries and
 * serializes objects or a login body to JSON. Each signature joins a formatted timestamp, a caller
 * prefix and a password, then passes the result to HashUtils. Passwords and secrets are read from
 * AppConfig or AppEnvManager on every call, and the class keeps no state of its own.
 */
package tv.accedo.astro.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;

public class AuthUtils {

    /**
     * The signed string is the date as 14 digits (yyyyMMddHHmmss, in the formatter's default
     * zone), then the prefix, then the SSO partner password. The other side must rebuild exactly
     * this string, so the order and the pattern cannot change on one side only.
     */
    public static String buildPartnerSignature(Date date, String prefix) {
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = timestampFormat.format(date);
        return HashUtils.hash(dateString + prefix + AppConfig.getInstance().getSso()
                .getPartnerPassword());
    }

    /**
     * Same scheme as buildPartnerSignature, but the date pattern writes T and Z as quoted literal
     * characters, and the password comes from AppEnvManager.
     */
    public static String buildTelkomselSignature(Date date, String prefix) {
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String dateString = timestampFormat.format(date);
        return HashUtils.hash(dateString + prefix + AppEnvManager.getTelkomselPassword());
    }

    public static String buildIabSignature(Date date, String prefix) {
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = timestampFormat.format(date);
        return HashUtils.hash(dateString + prefix + AppConfig.getInstance().getInAppPurchase()
                .getIABPartnerPassword());
    }

    /**
     * No password is appended here, so the hash rests only on the timestamp and the prefix.
     */
    public static String buildTimestampHash(Date date, String prefix) {
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = timestampFormat.format(date);
        return HashUtils.hash(dateString + prefix);
    }

    public static String hashWithPartnerPassword(String prefix) {
        return HashUtils.hashWithKey(prefix, AppConfig.getInstance().getSso().getPartnerPassword());
    }

    public static String signWithSecret(String prefix) {
        return HashUtils.hmac(AppConfig.getInstance().getTutek(), prefix);
    }

    public static String md5Hex(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // byte 0x0a gives 0x10a, then "10a", then "0a".
                hexString.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the caller gets the input back
        // unhashed.
        return message;
    }

    public static SSOErrorType toSsoErrorType(String code) {
        return lookupSsoError(code, false);
    }

    /**
     * A null code is treated as "199". Codes 101, 102, 103 and 199, and any code missing from
     * errorsByCode, resolve to the generic entry. addF picks the "F199" key instead of "199", so
     * ("102", true) returns errorsByCode.get("F199").
     */
    public static SSOErrorType lookupSsoError(String code, boolean addF) {
        if (code == null) {
            code = "199";
        }

        // These codes all map to the generic 199 error
        switch (code) {
            case "101":
            case "102":
            case "103":
            case "199":
                return SsoErrorCodes.errorsByCode.get(addF ? "F199" : "199");
            default:
                break;
        }

        SSOErrorType errorType = SsoErrorCodes.errorsByCode.get(code);
        if (errorType == null) {
            return SsoErrorCodes.errorsByCode.get(addF ? "F199" : "199") ;
        } else {
            return errorType;
        }
    }

    /**
     * The coupon table is checked first; a code absent there falls through to lookupSsoError
     * without the F prefix.
     */
    public static SSOErrorType lookupSsoErrorByCode(String code) {
        if (code == null) {
            code = "199";
        }

        SSOErrorType errorType = SsoErrorCodes.couponErrorsByCode.get(code);
        if (errorType == null) {
            return toSsoErrorType(code);
        } else {
            return errorType;
        }
    }

    public static String toJson2(Object data) {
        final Gson gson = new Gson();
        return gson.toJson(data);
    }

    public static String toJsonUnescaped(Object data) {
        final Gson gson = new GsonBuilder()
                .disableHtmlEscaping().create();

        return gson.toJson(data);
    }

    public static String buildFacebookLoginJson(String reference) {
        return buildLoginServiceJson(reference, "facebook");
    }

    /**
     * Produces {"login_service":{"reference":...,"login_service_type":...}}. A JSONException is
     * only printed, and whatever was built so far is still returned.
     */
    private static String buildLoginServiceJson(String reference, String loginServiceType) {
        JSONObject object = new JSONObject();
        JSONObject loginService = new JSONObject();
        try {
            loginService.put("reference", reference);
            loginService.put("login_service_type", loginServiceType);
            object.put("login_service", loginService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static Date currentDate() {
        return Calendar.getInstance().getTime();
    }
}
