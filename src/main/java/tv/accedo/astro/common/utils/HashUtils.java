package tv.accedo.astro.common.utils;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests for the signatures AuthUtils builds. The callers name their results "md5", so hash is
 * the MD5 hex digest; a keyed hash appends the key, the way the partner password is appended to
 * the signed strings.
 */
public class HashUtils {

    public static String hash(String value) {
        return AuthUtils.md5Hex(value);
    }

    public static String hashWithKey(String value, String key) {
        return hash(value + key);
    }

    /**
     * HMAC-SHA256 of the message under the key, as lowercase hex.
     */
    public static String hmac(String key, String message) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes(utf8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
