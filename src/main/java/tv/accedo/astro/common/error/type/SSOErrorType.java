package tv.accedo.astro.common.error.type;

import com.tribe.mytribe.R;

/**
 * Holds the title, description and inline resource ids for each error. An inline id of 0 means the
 * error has no inline (field-level) text. Constants are not in numeric order, so ordinal() does
 * not follow the code number.
 */
public enum SSOErrorType {
    ER001(R.string.errNoNetworkPopupTitle, R.string.errNoNetworkPopupMessage, 0),//ER001=Network Error
    ER003(R.string.errServerConnectionAlertTitle, R.string.errServerConnectionAlertMessage, 0),//ER003=No Connection to Server
    ER004(R.string.errInvalidOTPTitle, R.string.errInvalidOTPMessage, 0),//ER004=Invalid PIN
    ER005(R.string.errExpiredOTPTitle, R.string.errExpiredOTPMessage, 0),//ER005=PIN Expired
    ER006(R.string.errUserNameTakenTitle, R.string.errUserNameTakenMessage, R.string.errUserNameTakenInline),//ER006=Username Taken
    ER007(R.string.errUserNameInvalidTitle, R.string.errUserNameInvalidMessage, R.string.errUserNameInvalidInline),//ER007=Invalid Username
    ER008(R.string.errEmailAlreadyUsedTitle, R.string.errEmailAlreadyUsedMessage, 0),//ER008=Email Already Used
    ER009(R.string.errInvalidPasswordTitle, R.string.errInvalidPasswordMessage, R.string.errInvalidPasswordInline),//ER009=Password Error
    /**
     * ER018 and ER019 cover the same server meaning but split it into separate min-length and
     * max-length messages.
     */
    ER018(R.string.errUserNameMinLengthAlertTitle, R.string.errUserNameMinLengthAlertMessage, R.string.errUserNameMinLengthInline),//ER018=Username length is not within range
    ER019(R.string.errUserNameMaxLengthAlertTitle, R.string.errUserNameMaxLengthAlertMessage, R.string.errUserNameMaxLengthInline),//ER019=Username length is not within range
    ER021(R.string.errPasswordMaxLengthAlertTitle, R.string.errPasswordMaxLengthAlertMessage, R.string.errPasswordMaxLengthInline),//ER021=Password length is not within range
    ER022(R.string.errPasswordAlphabetRequiredAlertTitle, R.string.errPasswordAlphabetRequiredAlertMessage, R.string.errPasswordAlphabetRequiredInline),//ER022=Password must contain at least one alphabet
    ER023(R.string.errPasswordNumericRequiredAlertTitle, R.string.errPasswordNumericRequiredAlertMessage, R.string.errPasswordNumericRequiredInline),//ER023=Password must contain at least one numeric value
    ER024(R.string.errPasswordSameAsUsernameAlertTitle, R.string.errPasswordSameAsUsernameAlertMessage, R.string.errPasswordSameAsUsernameInline),//ER024=New password cannot be the same as username
    ER025(R.string.errPasswordSameAsPreviousAlertTitle, R.string.errPasswordSameAsPreviousAlertMessage, R.string.errPasswordSameAsPreviousInline),//ER025=New password cannot be the same as previous password
    ER026(R.string.errInvalidEmailFormatAlertTitle, R.string.errInvalidEmailFormatAlertMessage, R.string.errInvalidEmailFormatInline),//ER026=Invalid email format
    ER010(R.string.errIncorrectUsernameTitle, R.string.errIncorrectUsernameMessage, 0),//ER010=Invalid Email or Username
    ER012(R.string.errEmailNotFoundTitle, R.string.errEmailNotFoundMessage, 0),//ER012=Email or Username Not Found
    ER011(R.string.errIncorrectPasswordTitle, R.string.errIncorrectPasswordMessage, 0),//ER011=Invalid Password
    ER013(R.string.errFacebookLoginFailedTitle, R.string.errFacebookLoginFailedMessage, 0),//ER013=Facebook Login Failed
    ER014(R.string.errAlreadyLogedInTitle, R.string.errAlreadyLogedInMessage, 0),//ER014=Already Logged in
    ER015(R.string.errSsoGenericTitle, R.string.errSsoGenericMessage, 0),//ER015=SSO Service Generic Error
    /**
     * Reached from code "202" in SsoErrorCodes.errorsByCode.
     */
    ER020(R.string.errAccountLockedAlertTitle, R.string.errAccountLockedAlertDesc, 0),//User is  locked
    /**
     * ER028 and ER029 have no inline text; in the general map they are reached from "201" and
     * "998".
     */
    ER028(R.string.errEmailNotValidatedAlertTitle, R.string.errEmailNotValidatedAlertMessage, 0),
    ER029(R.string.errNoSubscriptionTitle, R.string.errNoSubscriptionMessage, 0),
    ER031(R.string.errAvatarSizeTooBigAlertTitle, R.string.errAvatarSizeTooBigAlertMessage, 0),//Avatar is too big
    ER030(R.string.errCreateUserEmailMissingAlertTitle, R.string.errCreateUserEmailMissingAlertMessage, 0),//ER030=Email must be filled
    ER032(R.string.errFBLoginUserNotExistsAlertTitle, R.string.errFBLoginUserNotExistsAlertMessage, 0),//ER032=No User in SSO with matching facebook_id
    ER033(R.string.errUsernameAlphabetRequiredAlertTitle, R.string.errusernameAlphabetRequiredAlertMessage, R.string.errUsernameAlphabetRequiredInline),//ER033 = Username must contain at least one alphabet.
    ER034(R.string.errOnNetOTPExpiredTitle, R.string.errOnNetOTPExpiredMessage, 0),//ER034=On-net OTP expired
    ER035(R.string.errPlaylistNotExistsAlertTitle, R.string.errPlaylistNotExistsAlertMessage, 0),//playlist not exist
    ER036(R.string.errContentAlreadyExistAlertTitle, R.string.errContentAlreadyExistAlertMessage, 0),//content already exists
    /**
     * ER037 and ER038 are targets of linkTokenErrorsByCode, where "201" and "202" mean something
     * other than in the general map.
     */
    ER037(R.string.errLinkFBBusinessTokenTitle, R.string.errLinkFBBusinessTokenMessage, 0),//Invalid fb access token while linking
    ER038(R.string.errLinkSSOBusinessTokenTitle, R.string.errLinkSSOBusinessTokenMessage, 0),//Invalid sso username or password while linking
    /**
     * ER039 to ER043 are targets of couponErrorsByCode.
     */
    ER039(R.string.txtCouponFailTitle, R.string.txtCouponFailMsg, 0), //coupon failure
    ER040(R.string.errCouponClaimedTitle, R.string.errCouponClaimedMessage, 0),//coupon code already claimed
    ER041(R.string.errCouponInvalidCampaignTitle, R.string.errCouponInvalidCampaignMessage, 0),//coupon invalid campaign
    ER042(R.string.errCouponRedemptionTitle, R.string.errCouponRedemptionMessage, 0),//coupon code redemption date
    ER043(R.string.errCouponRedemptionPeriodTitle, R.string.errCouponRedemptionPeriodMessage, 0);//coupon code redemption period


    private final int inlineResId;
    private final int errorTitleResId;
    private final int errorDescResId;

    SSOErrorType(int errorTitleResId, int errorDescResId, int inlineResId){
        this.inlineResId = inlineResId;
        this.errorTitleResId = errorTitleResId;
        this.errorDescResId = errorDescResId;
    }

    /**
     * Returns 0 when there is no inline text. Check for 0 before resolving it, because Android
     * rejects 0 as a resource id.
     */
    public int getInlineResId() {
        return inlineResId;
    }

    public int getErrorTitleResId() {
        return errorTitleResId;
    }

    public int getErrorDescResId() {
        return errorDescResId;
    }
}
