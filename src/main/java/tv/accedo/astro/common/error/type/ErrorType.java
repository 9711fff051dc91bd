/*
 * Maps free-text error messages to a fixed set of error screens, each pairing a match token with
 * an image key and string resource IDs for the button, title and body. fromErrorMessage scans the
 * constants in declaration order and returns the first whose token appears in the message, so
 * constant order decides ties. The getters then expose that screen data, and constants without
 * screen data use null and 0.
 */
package tv.accedo.astro.common.error.type;

import com.tribe.mytribe.R;

public enum ErrorType {
    UPDATE("update",
            "error_force_update",
            R.string.btn_update_now,
            R.string.err_force_update_title,
            R.string.err_force_update_body),
    /**
     * 0 is never a valid Android resource ID, so these zeros and the null image mark constants
     * that carry no screen content of their own.
     */
    NETWORK("network_error",
            null,
            0,
            0,
            0),
    MAINTENANCE("maintenance",
            null,
            0,
            0,
            0),
    OUTSIDE_REGION("outside_region",
            "error_geoblock",
            R.string.btn_more_about_tribe,
            R.string.err_geo_block_title,
            R.string.err_geo_block_body),
    OFFNET_PAGE("off_net",
            "error_offnet",
            R.string.btn_refresh,
            R.string.err_offnet_title,
            R.string.err_offnet_body),

    XL_EXPIRED("xl_expired",
            "error_expired",
            R.string.btn_find_xl_outlet,
            R.string.err_package_expired_title,
            R.string.err_package_expired_body),

    NOT_AUTHENTICATED("Not authenticated",
            "error_expired",
            R.string.btn_find_xl_outlet,
            R.string.err_package_expired_title,
            R.string.err_package_expired_body),

    ROOTED("rootedDevice",
            "error_rootdevice",
            R.string.btn_more_about_tribe,
            R.string.err_rooted_device_message_title,
            R.string.err_rooted_device_message_body),

    AUTH_TOKEN_FAILED("getAuthenticationToken failed",
            "error_generic",
            R.string.btn_refresh,
            R.string.errGenericTitle,
            R.string.errGenericBodyText),


    /**
     * Shares the "off_net" token with OFFNET_PAGE, which is declared earlier, so fromErrorMessage
     * resolves any message containing "off_net" to OFFNET_PAGE rather than to this constant.
     */
    ERROR_OFFNET_PLAYBACK("off_net",
            "error_offnet_playback",
            0,
            0,
            0),
   PLAYLIST_FULL("error_playlist_full",
            "error_playlist_full",
            R.string.txtOk,
            R.string.titleError,
            R.string.txtPlaylistFullErrorMessage);


    /**
     * Private and read only by fromErrorMessage, as the substring to look for.
     */
    private final String errorId;
    private final String errorImageId;
    private final int actionButtonTextResId;
    private final int errorTitleResId;
    private final int errorDescResId;

    /**
     * Case-sensitive substring match: a message such as "request failed: outside_region" returns
     * OUTSIDE_REGION, and a null message skips every check.
     */
    public static ErrorType fromErrorMessage(String errorMessage) {
        for (ErrorType type : ErrorType.values()) {
            if (errorMessage != null && errorMessage.contains(type.errorId)) {
                return type;
            }
        }

        // Null and unmatched messages both fall back to NETWORK.
        return ErrorType.NETWORK;
    }

    ErrorType(String errorId, String errorImageId, int actionButtonTextResId, int errorTitleResId, int errorDescResId){
        this.errorId = errorId;
        this.errorImageId = errorImageId;
        this.actionButtonTextResId = actionButtonTextResId;
        this.errorTitleResId = errorTitleResId;
        this.errorDescResId = errorDescResId;
    }

    public String getErrorImageId() {
        return errorImageId;
    }

    public int getActionButtonTextResId() {
        return actionButtonTextResId;
    }

    public int getErrorTitleResId() {
        return errorTitleResId;
    }

    public int getErrorDescResId() {
        return errorDescResId;
    }
}
