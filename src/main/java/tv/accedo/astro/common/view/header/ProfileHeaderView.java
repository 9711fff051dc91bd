/*
 * Fills a profile header from a Profile delivered through the ProfileActivityListener callbacks.
 * It sends taps on the followers, following, button and about views back to the host
 * ProfileActivity through ProfileSelectionListener. onProfileOpened or onProfileEdited must run
 * first, since they store the profile, the current-user flag and the listener that the tap
 * handlers use. Each handler returns early while profile is still null. On the user's own profile
 * the button offers Facebook linking and the avatar ring shows the subscription tier colour. On
 * another user's profile the button toggles following, and the follower count is updated locally
 * once the listener reports the new state.
 */
package tv.accedo.astro.common.view.header;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.common.listeners.ProfileActivityListener;
import tv.accedo.astro.common.listeners.ProfileSelectionListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.profile.FacebookSsoHelper;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Custom header layout showing a user's profile, follower counts and the follow / Facebook connect button.
 */
public class ProfileHeaderView extends RelativeLayout implements ProfileActivityListener {
    /**
     * Assigned only outside edit mode; getLocalizedString reads resources through it, so in a
     * layout preview it stays null.
     */
    protected Context context;

    @BindView(R.id.profile_name)
    CustomTextView name;

    @BindView(R.id.profile_about)
    CustomTextView description;

    @BindView(R.id.follower_count)
    CustomTextView followerCount;

    @BindView(R.id.following_count)
    CustomTextView followingCout;

    @BindView(R.id.find_follow_connect)
    CustomTextView findOrFollowBtn;

    @BindView(R.id.follower_container)
    View followerView;

    @BindView(R.id.img_outer_layer)
    ImageView outerImg;

    @BindView(R.id.cover_img)
    SimpleDraweeView coverImg;

    @BindView(R.id.profile_image)
    SimpleDraweeView profileImg;

    /**
     * Set from the activity in onProfileEdited; every tap handler past its null-profile check
     * calls into it.
     */
    private ProfileSelectionListener profileActions;

    Profile profile;
    private CallbackManager callbackManager;

    /**
     * Can also be set through setActivity, but each onProfileEdited call overwrites it; dialogs,
     * the Facebook login and the translation service all read it.
     */
    Activity activity;
    private boolean isCurrentUser;

    public ProfileHeaderView(Context context) {
        super(context);
        // isInEditMode is true in layout editors, where the context is not kept.
        if (!isInEditMode()) {
            this.setContext(context, null);
        }
    }

    public ProfileHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.setContext(context, attrs);
        }
    }

    public ProfileHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            this.setContext(context, attrs);
        }
    }


    private void setContext(final Context context, AttributeSet attrs) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to happen here, once the child views exist; the font calls after it need the
        // bound fields.
        ButterKnife.bind(this);
        name.applyLightFont();
        findOrFollowBtn.applyBoldFont();
    }

    @Override
    public void onProfileEdited(Profile profile, ProfileActivity activity, boolean isCurrentUser) {
        this.profile = profile;
        this.isCurrentUser = isCurrentUser;
        this.profileActions = activity;
        this.activity = activity;

        ViewUtils.setHandle(profile.getName(), name);
        name.applyLightFont();

        // Both counts arrive as strings; a non-numeric value makes parseInt throw
        // NumberFormatException before the counts and button are updated.
        int intFollowee = Integer.parseInt(profile.getFolloweeCount());
        int intFollower = Integer.parseInt(profile.getFollowerCount());

        updateFollowerCount(intFollower);

        String stringFollowee = intFollowee + "";
        // Values below 1000 are shown as plain digits, so 999 stays "999"; from 1000 up the text
        // comes from ViewUtils.formatCount.
        if (intFollowee >= 1000) {
            stringFollowee = ViewUtils.formatCount(intFollowee).trim();
        }

        followingCout.setText(stringFollowee);

        description.setHint(getLocalizedString(R.string.txtUserStatusPlaceholder));
        description.setText(profile.getDescription());

        if (isCurrentUser) {
            findOrFollowBtn.setText(getLocalizedString(R.string.btnConnectToFacebook));
            // Hidden once Facebook is already linked, so the connect action shows only while
            // linking is still possible.
            findOrFollowBtn.setVisibility(FacebookSsoHelper.isFacebookLinked() ? View.GONE : View.VISIBLE);
            findOrFollowBtn.setBackgroundResource(R.drawable.follow_fb_friend_btn);
            // Subscribers who are not on a free trial get a ring in their tier colour;
            // unsubscribed and trial users get the pink primary ring.
            if (!AuthRepository.getInstance().isNotSubscribed() && !AuthRepository.getInstance().hasFreeTrial()) {
                ContentTierEntry matchedTier = AuthRepository.getInstance().getMatchingContentTier();
                // Skips the ring when there is no tier, no colour, or a colour string containing
                // "null", since Color.parseColor throws IllegalArgumentException on text it cannot
                // parse.
                if (matchedTier != null && matchedTier.getColor() != null && !matchedTier.getColor().contains("null")) {
                    ViewUtils.setStrokeColor(Color.parseColor(matchedTier.getColor()), outerImg, (int) getResources().getDimension(R.dimen.profile_tier_circle_width));
                }
            } else {
                ViewUtils.setStrokeColor(getResources().getColor(R.color.pink_primary_color), outerImg, (int) getResources().getDimension(R.dimen.profile_tier_circle_width));
            }

        } else {
            // For other users the button shows the current follow state, and the avatar gets the
            // plain background instead of a tier ring.
            ViewUtils.setFollowButton(profile.isFollowing(), findOrFollowBtn, getTranslationService());
            findOrFollowBtn.setVisibility(VISIBLE);
            outerImg.setBackgroundResource(R.drawable.userprofile_avatar_bg);
        }
        loadAvatar(profile.getAvatar());

        // Uses the activity-scoped loading dismissal when the host is an AppCompatActivity,
        // otherwise the global one.
        if (this.activity != null && this.activity instanceof AppCompatActivity) {
            DialogHelper.hideFullScreenLoadingForActivity((AppCompatActivity) this.activity);
        } else {
            DialogHelper.hideFullScreenLoading();
        }
    }

    /**
     * Shared by onProfileEdited and the follow callback, so both paths format and trim the
     * follower count the same way.
     */
    private void updateFollowerCount(int followerCountInt) {
        String stringFollower = followerCountInt + "";
        if (followerCountInt >= 1000) {
            stringFollower = ViewUtils.formatCount(followerCountInt);
        }
        followerCount.setText(stringFollower.trim());
    }

    @Override
    public void onProfileOpened(Profile profile, ProfileActivity activity) {
        // Opening a profile goes through the edit path with isCurrentUser fixed to true.
        onProfileEdited(profile, activity, true);
    }


    private void loadAvatar(String avatar) {
        // A null avatar leaves whatever image the view already shows.
        if (avatar != null) {
            Uri uri = Uri.parse(avatar);
            profileImg.setImageURI(uri);
        }
    }


    @OnClick(R.id.follower_container)
    public void onFollowerClick() {
        if (profile == null) return;
        GtmEvent.builder()
                .userAction()
                .eventCategory("User Profile")
                .screenName("User Profile")
                .eventAction("Followers | Current")
                .eventLabel("Followers | Current")
                .send();
        // At a follower count of "0" the followers page is not opened; only the current user gets
        // an explanatory dialog, and another user's tap ends after the analytics event.
        if ("0".equals(profile.getFollowerCount())) {
            if (isCurrentUser)
                DialogHelper.showMessageDialog(getLocalizedString(R.string.errNoFollowerAlertTitle)
                        , getLocalizedString(R.string.errNoFollowerAlertMessage)
                        , getLocalizedString(R.string.errNoFollowerAlertAction));
        } else {
            profileActions.onPageChanged(1);
        }
    }


    @OnClick(R.id.followee_container)
    public void onFolloweeClick() {
        if (profile == null) return;
        GtmEvent.builder()
                .userAction()
                .eventCategory("User Profile")
                .screenName("User Profile")
                .eventAction("Following | Current")
                .eventLabel("Following | Current")
                .send();
        // The current user can always open page 2, even with no followees; for other users it
        // opens only when the count is not "0".
        if (isCurrentUser || !"0".equals(profile.getFolloweeCount()))
            profileActions.onPageChanged(2);
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @OnClick(R.id.find_follow_connect)
    public void onFollow() {
        if (profile == null) return;
        if (isCurrentUser) {
            // When already linked, the listener's onEmpty is called instead of starting another
            // login.
            if (FacebookSsoHelper.isFacebookLinked()) {
                showFacebookConnectFlow();
            } else {
                connectToFacebook();
            }
            return;
        }
        GtmEvent.builder()
                .userAction()
                .eventCategory("User Profile")
                .screenName("User Profile")
                .eventAction(profile.isFollowing() ? "Unfollow" : "Follow")
                .eventLabel(profile.isFollowing() ? "Unfollow" : "Follow")
                .send();
        // The subject carries the new follow state back from the listener; the button stays
        // disabled until it emits, which blocks repeat taps during the request.
        PublishSubject<Object> subject = PublishSubject.create();
        subject.subscribe(new Action1() {
            @Override
            public void call(Object updatedFollowingState) {
                findOrFollowBtn.setEnabled(true);
                // A null emission re-enables the button but leaves the follow state and the count
                // unchanged.
                if (updatedFollowingState != null) {
                    Boolean isFollowing = (Boolean) updatedFollowingState;
                    ViewUtils.setFollowButton(isFollowing, findOrFollowBtn, getTranslationService());
                    profile.setFollowing((isFollowing));
                    if (isFollowing) {
                        // The count is adjusted locally rather than fetched again: following at 5
                        // gives 6, and unfollowing at 0 gives -1, which is clamped to 0.
                        profile.setFollowerCount(String.valueOf(Integer.parseInt(profile.getFollowerCount()) + 1));
                    } else {
                        int intFollower = Integer.parseInt(profile.getFollowerCount()) - 1;
                        intFollower = (intFollower < 0) ? 0 : intFollower;
                        profile.setFollowerCount(String.valueOf(intFollower));
                    }
                    updateFollowerCount(Integer.valueOf(profile.getFollowerCount()));
                }
            }
        });
        // Disabled before the subject is handed over, so an emission during onPageLoaded
        // re-enables the button rather than being overridden.
        findOrFollowBtn.setEnabled(false);
        // The last argument requests the opposite of the current state: true to follow, false to
        // unfollow.
        profileActions.onPageLoaded(profile.getId(), subject, !profile.isFollowing());
    }

    private void connectToFacebook() {
        GtmEvent.builder()
                .userAction()
                .eventCategory("User Profile")
                .screenName("User Profile")
                .eventAction("Connect to Facebook")
                .eventLabel("Connect to Facebook")
                .send();
        // The login uses the manager supplied through setCallbackManager and the stored activity,
        // so both must be set before the button is tapped.
        new FacebookSsoHelper(new FacebookSsoHelper.SsoCallback() {
            @Override
            public void onSuccess() {
                findOrFollowBtn.setVisibility(GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                SSOErrorType ssoErrorType;
                // Two specific message codes are looked up in SsoErrorCodes.linkTokenErrorsByCode;
                // any other message is mapped by AuthUtils.toSsoErrorType.
                if (throwable.getMessage().equals("201") || throwable.getMessage().equals("202")) {
                    ssoErrorType = SsoErrorCodes.linkTokenErrorsByCode.get(throwable.getMessage());
                } else {
                    ssoErrorType = AuthUtils.toSsoErrorType(throwable.getMessage());
                }


                // One message code suppresses the dialog; for every other failure the mapped title
                // and description are shown.
                if (!"F201".equals(throwable.getMessage())) {
                    DialogHelper.showMessageDialogForActivity(activity
                            , getLocalizedString(ssoErrorType.getErrorTitleResId())
                            , getLocalizedString(ssoErrorType.getErrorDescResId())
                            , getLocalizedString(R.string.txt_Ok));
                }
            }
        }).loginWithFacebook(callbackManager, null, activity);
    }

    private void showFacebookConnectFlow() {

        profileActions.onEmpty();
    }

    @OnClick(R.id.profile_about)
    public void onDescptionClick() {
        if (profile == null) return;
        String about = profile.getDescription();
        // Only an empty about text on the user's own profile triggers the listener's onRetry.
        if (isCurrentUser && about.length() == 0)
            profileActions.onRetry();
    }

    private LocalizedStringProvider getTranslationService() {
        // Any exception, for example from a null activity, yields null, which is then passed on to
        // ViewUtils.setFollowButton.
        try {
            return ((BaseActivity) this.activity).translationService.get();
        } catch (Exception e) {
            return null;
        }
    }

    private String getLocalizedString(int stringId) {
        Resources resources = context.getResources();
        // Resolves the Android string resource first, then passes that text to CmsService, which
        // returns the string that is displayed.
        return CmsService.getInstance().getString(resources.getString(stringId));
    }

}
