/*
 * Holds app-wide constants: preference and intent-extra keys, analytics labels, $-prefixed ad
 * parameter tokens, and enums that map server strings or Android connectivity types to app values.
 * Every field is public static and non-final, so flags such as isStoreUpdated and defaultEnabled
 * are shared across the process and can be reassigned by any code at run time. The lookups by
 * string fall back to UNKNOWN instead of throwing, while Environment's lookup by index can throw.
 */
package tv.accedo.astro.common.constants;

import android.net.ConnectivityManager;

import com.tribe.mytribe.R;

public class AppConstants {
    public static String PREF_ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";

    public static String JSON_LANGUAGE_IDS = "ContentTierTags";

    public static String  YOUTUBE_KEY_PREFIX = "youtube_channel_list_";

    public static String ARG_SHOULD_REGISTER = "EXTRA_IS_SIGN_UP";
    public static String ARG_EMAIL = "EXTRA_EMAIL";
    public static String ARG_PASSWORD = "EXTRA_PASSWORD";
    public static Boolean isStoreUpdated = true;
    public static String FIRST_APP_LAUNCHED = "FIRST_APP_LAUNCHED";

    public static String defaultImageUrl = "https://s3-ap-southeast-1.amazonaws.com/example-image-assets/images/Untitled-1.jpg";

    /**
     * Holds string resource ids, not text, in filter order: index 0 is all content and index 1 is
     * entitled content. Resolve them with getString before display.
     */
    public static int[] langIds = {
            R.string.txtFilterAllContent, R.string.txtFilterEntitledContent
    };

    public static String telkomselFirstTime = "TELKOMSEL_FIRSTTIME";
    public static String telkomselUser = "TELKOMSEL_USER";
    public static String telkomselVideoMaxUser = "TELKOMSEL_VIDEOMAX_USER";

    public static String APP_SHARE = "App Share";
    public static String ANDROID = "Android";
    public static String unknownValue = "UNKNOWN";
    public static String hashMsisdnLabel =  "Hash MSISDN";
    public static String LOGIN_SIGN_UP_ERROR =  "Login or Sign up Error";

    /**
     * The GCM sender (project number) that push tokens are registered for; the app's own number
     * is not in this tree.
     */
    public static String GCM_SENDER_ID = "";

    /**
     * When true, the MSISDN lookups skip the server (fetchMsisdn answers "404", the header lookup
     * answers null).
     */
    public static boolean defaultEnabled = false;

    public static String TAG_DESC_URL = "$description_url";
    public static String TAG_CORRELATOR_ID = "$correlator_id";
    public static String TAG_POSTROLL = "$ad_position";
    public static String CUSTOM_PARAM_VIDEO_ID = "$video_id";
    public static String CUSTOM_PARAM_PAGE_URL = "$page_url";
    public static String CUSTOM_ADVERTISING_ID = "$advertising_id";

    /**
     * Build environments with their lowercase names. UNKNOWN is only a fallback and is left out of
     * toList.
     */
    public enum Environment {
        UNKNOWN(""),
        DEBUG("debug"),
        STAGING("staging"),
        RELEASE("release");

        private String typeName;

        Environment(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public static Environment from(String typeName) {
            for (Environment type : Environment.values()) {
                // Matching is exact and case-sensitive: "staging" gives STAGING, while "Staging"
                // and null give UNKNOWN, because equals on a non-null name never matches null.
                if (type.typeName.equals(typeName)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Indexes into toList, so 0 is DEBUG, 1 is STAGING and 2 is RELEASE. For example, from(1)
         * reads "staging" and returns STAGING. Any index outside 0..2 throws
         * ArrayIndexOutOfBoundsException, and UNKNOWN can't be reached this way.
         */
        public static Environment from(int index) {
            return from(toList()[index]);
        }

        /**
         * Builds a new array on each call in debug, staging, release order; from(int) depends on
         * this order.
         */
        public static String[] toList() {
            return new String[]{
                    DEBUG.getTypeName(),
                    STAGING.getTypeName(),
                    RELEASE.getTypeName()
            };
        }


    }

    public enum MediaType {
        VIDEO,
        TRAILER
    }

    public enum ThumbnailType {
        POSTER,
        THUMBNAIL,
        CAROUSEL
    }

    public enum NetworkType {
        UNKNOWN,
        WIFI,
        DATA,
        VPN,
        NONE;

        /**
         * Takes a ConnectivityManager TYPE_* value. WiMAX counts as WIFI and the dial-up mobile
         * type counts as DATA. Any other type, such as ethernet or bluetooth, gives UNKNOWN, and
         * NONE is never returned here.
         */
        public static NetworkType from(int networkType) {
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return DATA;
                case ConnectivityManager.TYPE_VPN:
                    return VPN;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Program types paired with their wire names, which don't always match the constant: SPORT is
     * "sportingEvent" and MUSICVIDEO is "musicVideo".
     */
    public enum ProgramType {
        ADVERTISEMENT("advertisement"),
        CLIP("clip"),
        CONCERT("concert"),
        EPISODE("episode"),
        EXTRA("extra"),
        MOVIE("movie"),
        MUSICVIDEO("musicVideo"),
        OTHER("other"),
        PREVIEW("preview"),
        SERIES("series"),
        SPORT("sportingEvent"),
        UNKNOWN("unknown");

        private String typeName;

        ProgramType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Exact, case-sensitive match on the wire name. "sportingEvent" gives SPORT, while "sport"
         * and null give UNKNOWN, as does the literal "unknown".
         */
        public static ProgramType from(String typeName) {
            for (ProgramType type : ProgramType.values()) {
                if (type.typeName.equals(typeName)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ParentalRating {
        ;

    }

}
