/*
 * Shows an onboarding dialog that lists profiles found for the user's Facebook friends, so the
 * user can follow them before continuing. onCreateView binds views, resolves localized texts once
 * and sets up the list, then starts loading when Facebook is linked. Loading goes through
 * requestFollowers: it fetches a page of friends, collects their ids, searches profiles by those
 * ids, merges the results and hands them to FollowersListAdapter. Taps on a row's button go from
 * the adapter to onFollowClicked or onUnfollowClicked, which call the repository and report back
 * through a FollowCallback, while followedCount drives the Skip/Done label. Linking Facebook
 * through onLinkWithFbClicked reloads the list; its login result comes back through
 * onActivityResult and callbackManager.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.common.listeners.ProfileFollowListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.facebook.FriendsList;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.responses.ProfileResponse;
import tv.accedo.astro.profile.FacebookSsoHelper;
import tv.accedo.astro.profile.FollowListViewAdapter;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;

public class ConnectWithFansFragment extends BaseDialogFragment implements ProfileFollowListener {

    /**
     * Created on the first showFollowers call; mergeProfiles sets it back to null, so each
     * finished load builds a new adapter.
     */
    private FollowersListAdapter adapter;
    /**
     * Shared by the stages of requestFollowers: the friend mapping sets it, storeResponse replaces
     * it with the search result, and mergeProfiles adds to it and shows it.
     */
    ProfileResponse profileResponse;
    /**
     * Comma-joined Facebook ids of the mapped friends, e.g. friends with ids 11, 12 and 13 give
     * "11,12,13". An empty value makes the next stage skip the search.
     */
    public String profileIds;
    @BindView(R.id.link_fb)
    CustomTextView linkWithFbButton;
    @BindView(R.id.invite_friends)
    CustomTextView inviteFriendsButton;
    @BindView(R.id.gradient_top)
    View gradientTop;
    @BindView(R.id.gradient_bottom)
    View gradientBottom;
    /**
     * These three are recomputed on every scroll and used only to decide whether the bottom
     * gradient shows.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;

    @BindView(R.id.progress)
    ProgressBar progress;

    @BindView(R.id.followersListView)
    RecyclerView followersListView;

    /**
     * Rebuilt from scratch by every friend mapping, so a new page never appends to the previous
     * one here.
     */
    private ProfileResponse fansResponse;

    /**
     * Not reassigned in this class; the scroll listener passes page + 1 to loadNextPage.
     */
    private int page = 0;
    /**
     * Net follows made in this dialog: it goes up on each successful follow and down on each
     * successful unfollow, so it can drop below 0. The button shows the skip text only at exactly
     * 0, while setSkipDoneClick reports Done only above 0.
     */
    private int followedCount = 0;

    /**
     * Read from AuthRepository in onCreateView; its id is the one passed when followers are
     * loaded.
     */
    Profile currentProfile = null;
    /**
     * These texts stay empty until onCreateView resolves them. Callbacks and handleError use the
     * cached values instead of resolving again.
     */
    private String errorTitle = "";
    private String errorDescription = "";
    private String okText = "";
    private String skipText = "";
    private String unfollowedText = "";
    private String doneText = "";
    private String followPrefixText = "";
    private String followCountText = "";
    private String followCountSingularText = "";

    @BindView(R.id.header_textView)
    CustomTextView headerText;

    @BindView(R.id.skipDone)
    CustomTextView skipDoneButton;

    /**
     * Created near the end of onCreateView. It must exist before the Facebook login starts and
     * before onActivityResult forwards a result.
     */
    private CallbackManager callbackManager;

    public ConnectWithFansFragment() {
    }

    public static ConnectWithFansFragment newInstance() {
        return new ConnectWithFansFragment();
    }

    private void loadNextPage(int nextPage, int profileId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_with_fans, container, false);
        ButterKnife.bind(this, view);

        GtmEvent
                .builder()
                .from(gtmEvent)
                .userAction()
                .eventAction("Start Using Tribe")
                .eventLabel("Start Using Tribe")
                .send();

        // Exactly one of the two Facebook buttons is shown: link while unlinked, invite once
        // linked. INVISIBLE keeps both buttons' layout space.
        linkWithFbButton.setVisibility(FacebookSsoHelper.isFacebookLinked() ? View.INVISIBLE : View.VISIBLE);
        inviteFriendsButton.setVisibility(FacebookSsoHelper.isFacebookLinked() ? View.VISIBLE : View.INVISIBLE);
        
        linkWithFbButton.applyBoldFont();

        // The fallback error title and description come from the SSO error type for code "199".
        // handleError uses them when an error has no known code.
        SSOErrorType defaultError = AuthUtils.toSsoErrorType("199");
        errorTitle = resolveString(defaultError.getErrorTitleResId());
        errorDescription = resolveString(defaultError.getErrorDescResId());
        okText = resolveString(R.string.txt_Ok);
        skipText = resolveString(R.string.btnUserFollowSkip);
        unfollowedText = resolveString(R.string.txtFollowConfirmationUnfollowed);
        doneText = resolveString(R.string.btnUserFollowDone);
        followPrefixText = resolveString(R.string.txtFollowConfirmationPositivePrefix);
        followCountText = resolveString(R.string.txtFollowCount);
        followCountSingularText = resolveString(R.string.txtFollowCountSingular);

        // The spinner stays hidden until fetchFollowers starts a request.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        currentProfile = getCurrentProfile();

        // The list is set up before the profile check, so the RecyclerView has its layout manager
        // and scroll listener even when nothing loads.
        setupFollowersList();

        // Without a signed-in profile an error dialog is shown and the view is returned without
        // loading. handleError catches its own exceptions, so the return is reached.
        if (currentProfile == null) {
            try {
                handleError(null);
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This only issues a request when Facebook is already linked; otherwise the list stays
        // empty until onLinkWithFbClicked succeeds.
        loadFollowers(currentProfile.getId());
        if (isTablet) {
            gradientTop.setBackground(ContextCompat.getDrawable(
                    getActivity(), R.drawable.superfans_tablet_gradient_top));
            gradientBottom.setBackground(ContextCompat.getDrawable(
                    getActivity(), R.drawable.superfans_tablet_gradient));
        }

        headerText.applyLightFont();

        // Must run before the user can tap the link button, because onLinkWithFbClicked hands this
        // manager to the login flow.
        callbackManager = CallbackManager.Factory.create();

        return view;
    }

    /**
     * Returns null when nobody is signed in, which onCreateView checks.
     */
    private Profile getCurrentProfile() {
        return AuthRepository.getInstance().getCurrentProfile();
    }

    /**
     * Every load, including the one after linking Facebook, starts from page 1.
     */
    private void loadFollowers(int profileId) {
        fetchFollowers(profileId, 1);
    }

    /**
     * The spinner is shown first. When Facebook is unlinked no request runs, so it is hidden again
     * at once. Otherwise the request's subscriber hides it, either on error or after the merge.
     */
    private void fetchFollowers(final int profileId, final int page) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (FacebookSsoHelper.isFacebookLinked()) {
            requestFollowers(profileId, page);
        } else {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The decoration is given an offset of 0, so it adds no space under the rows.
     */
    private void setupFollowersList() {
        followersListView.addItemDecoration(new BottomSpaceDecoration(0));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        followersListView.setLayoutManager(layoutManager);
        // On each scroll the listener asks for the next page when the last adapter row is visible.
        // It also shows each gradient only while content lies past that edge.
        followersListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (null != adapter) {
                    // adapter is non-null only after a load, and every load started from
                    // currentProfile, so currentProfile.getId() is safe to read here.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() -1 ) {
                        loadNextPage(page + 1, currentProfile.getId());
                    }
                }
                // The top gradient shows once the first fully visible row is past position 0.
                gradientTop.setVisibility(layoutManager.findFirstCompletelyVisibleItemPosition() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Example: 20 items, the first visible at 5 and 8 visible children give 5 + 8 = 13
                // < 20, so the bottom gradient stays visible. At 12 + 8 = 20 it hides.
                gradientBottom.setVisibility((visibleItemCount + firstVisibleItem) < totalItemCount ? View.VISIBLE : View.INVISIBLE);
            }
        });
        if (isTablet) {
            gradientTop.setBackground(ContextCompat.getDrawable(
                    getActivity(), R.drawable.superfans_tablet_gradient_top));
            gradientBottom.setBackground(ContextCompat.getDrawable(
                    getActivity(), R.drawable.superfans_tablet_gradient));
        }
    }

    /**
     * The first call builds the adapter around the response's own list. Later calls add only
     * profiles with new ids. mergeProfiles clears adapter first, so from there a new adapter is
     * always built.
     */
    private void showFollowers(ProfileResponse profileResponse) {
        if (adapter == null) {
            adapter = new FollowersListAdapter(null, profileResponse.getProfiles(), this, followCountText, followCountSingularText);
            followersListView.setAdapter(adapter);
        } else {
            adapter.addNewProfiles(profileResponse.getProfiles());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests friend page number page with 20 per page and chains three stages: map the friends
     * to profiles and ids, search profiles by those ids, then store the result. The subscriber
     * merges the result and shows it.
     */
    private void requestFollowers(final int profileId, final int page) {
        ProfileRepository.getInstance().getFacebookFriends(page, 20)
                .map(new Func1<List<FriendsList.Data>, ProfileResponse>() {
                    @Override
                    public ProfileResponse call(List<FriendsList.Data> friends) {

                        return mapFriendsToResponse(friends);


                    }
                    // Builds name-only profiles for at most 20 friends while collecting their ids.
                    // An empty friend list gives an empty profile list and an empty profileIds.
                    public ProfileResponse mapFriendsToResponse(List<FriendsList.Data> friends){
                        fansResponse = new ProfileResponse();
                        fansResponse.setProfiles(new ArrayList<>());
                        StringBuilder idsBuilder = new StringBuilder();
                        for (FriendsList.Data friend : friends) {
                            Profile profile = new Profile();
                            profile.setName(friend.getName());
                            idsBuilder.append(friend.getId()).append(",");
                            fansResponse.getProfiles().add(profile);
                            // The check runs after each add, so the loop stops with exactly 20
                            // profiles even if the page held more.
                            if(fansResponse.getProfiles().size() == 20){
                                break;
                            }
                        }

                        profileIds = idsBuilder.toString();

                        // Drops the trailing comma left by the loop, e.g. "11,12," becomes
                        // "11,12".
                        if (profileIds != null && profileIds.length() > 0 && profileIds.charAt(profileIds.length() - 1) == ',') {
                            profileIds = profileIds.substring(0, profileIds.length() - 1);
                        }
                        // Both fields point at the same new response, so the next stages see it
                        // through profileResponse as well.
                        return profileResponse = fansResponse;
                    }

                })
                .flatMap(new Func1<ProfileResponse, Observable<ProfileResponse>>() {

                    @Override
                    public Observable<ProfileResponse> call(ProfileResponse t) {
                        return fetchProfilesForIds(t);

                    }
                    // With no ids the search is skipped and an empty response is passed on, so
                    // there is no network call.
                    public Observable<ProfileResponse> fetchProfilesForIds(ProfileResponse response){

                        if (profileIds.isEmpty()) {
                            return Observable.just(new ProfileResponse());
                        } else {
                            return ProfileRepository.getInstance().searchByExternalIds(profileIds);
                        }
                    }
                })
                .flatMap(new Func1<ProfileResponse, Observable<ProfileResponse>>() {
                    @Override
                    public Observable<ProfileResponse> call(ProfileResponse response) {
                        return storeResponse(response);
                    }
                    // Replaces profileResponse with the search result before the subscriber's
                    // onNext reads it.
                    public Observable<ProfileResponse> storeResponse(ProfileResponse response){
                        profileResponse = response;
                        return Observable.just(response);
                    }
                })
                .subscribe(new Subscriber<ProfileResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    // Errors only hide the spinner; no dialog is shown for a failed load.
                    @Override
                    public void onError(Throwable error) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ProfileResponse response) {
                        mergeProfiles(response);
                    }
                    // Appends each returned profile whose id is not yet in profileResponse,
                    // stopping once the list reaches 40. For example, 38 current profiles plus 5
                    // unseen ones add two and stop. Total, page 1 and perpage are then set from
                    // the final size.
                    public void mergeProfiles(ProfileResponse response){
                        boolean found;
                        List<Profile> currentProfiles = profileResponse.getProfiles();
                        List<Profile> newProfiles = response.getProfiles();
                        Profile currentProfile;
                        Profile newProfile;
                        for (int i = 0; i < newProfiles.size(); i++) {
                            found = false;
                            for (int j = 0; j < currentProfiles.size(); j++) {
                                currentProfile = currentProfiles.get(j);
                                newProfile = newProfiles.get(i);
                                if (currentProfile.getId() == newProfile.getId()) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                currentProfiles.add(newProfiles.get(i));
                                if(currentProfiles.size() == 40){
                                    break;
                                }
                            }
                        }
                        profileResponse.setTotal(profileResponse.getProfiles().size());
                        profileResponse.setPage(1);
                        profileResponse.setPerpage(profileResponse.getProfiles().size());
                        // Clearing adapter makes showFollowers build a fresh adapter around
                        // profileResponse's list instead of merging into the old one.
                        adapter = null;
                        showFollowers(profileResponse);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Picks the dialog to show. No active network, or an error that ErrorHandler counts as a
     * network exception, gives the network error. Otherwise the error message is looked up in
     * SsoErrorCodes.errorsByCode, and a null error or unknown code falls back to the default
     * texts. Any exception inside is swallowed.
     */
    private void handleError(Throwable error) {
        try {
            ConnectivityManager cm = (ConnectivityManager) baseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = cm.getActiveNetworkInfo() != null;
            if (!isConnected) {
                showNetworkError();
            } else {
                if (error != null && ErrorHandler.isNetworkException(new Exception(error))) {
                    showNetworkError();
                } else {
                    final SSOErrorType sSOErrorType = error != null ? SsoErrorCodes.errorsByCode.get(error.getMessage()) : null;
                    if (sSOErrorType != null) {
                        DialogHelper.showMessageDialog(resolveString(sSOErrorType.getErrorTitleResId()), resolveString(sSOErrorType.getErrorDescResId()), okText);
                    } else {
                        DialogHelper.showMessageDialog(errorTitle, errorDescription, okText);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login started in onLinkWithFbClicked can finish.
        // This relies on onCreateView having created callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is non-null only when the fragment is shown as a dialog; the keyboard is
        // kept hidden for this screen.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reports Done when followedCount is above 0 and Skip otherwise, then navigates back and
     * dismisses the dialog.
     */
    @OnClick(R.id.skipDone)
    public void setSkipDoneClick() {
        GtmEvent
                .builder()
                .from(gtmEvent)
                .userAction()
                .eventAction(followedCount > 0 ? "Done" : "Skip")
                .eventLabel(followedCount > 0 ? "Done" : "Skip")
                .send();

        navigateBack();
        dismissDelayed(this);
    }

    @Override
    public void onProfileClicked(final Profile profile, final int position) {

    }

    @Override
    public void onFollowClicked(final Profile profile, final int position, final FollowListViewAdapter.FollowCallback followCallback) {
        // On completion the row's callback runs first, then the signed-in profile's followee count
        // and followedCount go up by one. On failure the row's button is re-enabled through the
        // callback, then the error dialog shows.
        ProfileRepository.getInstance().follow(profile.getId()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                followCallback.onSuccess();
                updateFolloweeCount(false);
                followedCount++;
                skipDoneButton.setText(followedCount == 0 ? skipText : doneText);
            }

            @Override
            public void onError(final Throwable e) {
                followCallback.onFailure();
                handleError(e);
            }

            @Override
            public void onNext(final Void nothing) {
                // do nothing
            }
        });
    }

    /**
     * Adjusts the signed-in profile's followee count string by one and clamps it at 0: "5"
     * incremented gives "6", and "0" decremented stays "0". Integer.valueOf throws
     * NumberFormatException on a null or non-numeric count.
     */
    private void updateFolloweeCount(final boolean decrement) {
        final Profile profile = AuthRepository.getInstance().getCurrentProfile();
        if (profile != null) {
            int currentFolloweeCount = Integer.valueOf(profile.getFolloweeCount());
            if (decrement) {
                currentFolloweeCount--;
            } else {
                currentFolloweeCount++;
            }
            currentFolloweeCount = currentFolloweeCount >= 0 ? currentFolloweeCount : 0;
            profile.setFolloweeCount(String.valueOf(currentFolloweeCount));
        }
    }

    @Override
    public void onUnfollowClicked(final Profile profile, final int position, final FollowListViewAdapter.FollowCallback followCallback) {
        // Mirrors onFollowClicked. Completion lowers both counts, so unfollowing someone followed
        // before this dialog opened makes followedCount negative, and the button then shows the
        // done text.
        ProfileRepository.getInstance().unfollow(profile.getId()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                followCallback.onSuccess();
                updateFolloweeCount(true);
                followedCount--;
                skipDoneButton.setText(followedCount == 0 ? skipText : doneText);
            }

            @Override
            public void onError(final Throwable e) {
                followCallback.onFailure();
                handleError(e);
            }

            @Override
            public void onNext(final Void nothing) {
                // do nothing
            }
        });
    }

    /**
     * Logs the tap, then starts a Facebook login. On success the button visibility is recomputed
     * and followers are loaded again.
     */
    @OnClick(R.id.link_fb)
    public void onLinkWithFbClicked(final View view) {
        GtmEvent
                .builder()
                .from(gtmEvent)
                .userAction()
                .eventAction("Find Facebook Friends")
                .eventLabel("Find Facebook Friends")
                .send();

        FacebookSsoHelper facebookSsoHelper = new FacebookSsoHelper(new FacebookSsoHelper.SsoCallback() {

            @Override
            public void onSuccess() {
                inviteFriendsButton.setVisibility(FacebookSsoHelper.isFacebookLinked() ? View.VISIBLE : View.INVISIBLE);
                linkWithFbButton.setVisibility(FacebookSsoHelper.isFacebookLinked() ? View.INVISIBLE : View.VISIBLE);
                loadFollowers(currentProfile.getId());
            }

            @Override
            public void onFailure(final Throwable error) {
                // Messages "201" and "202" are looked up in linkTokenErrorsByCode and shown
                // directly. Every other failure goes through handleError.
                if ("201".equals(error.getMessage()) || "202".equals(error.getMessage())) {
                    final SSOErrorType sSOErrorType = SsoErrorCodes.linkTokenErrorsByCode.get(error.getMessage());
                    DialogHelper.showMessageDialog(resolveString(sSOErrorType.getErrorTitleResId()), resolveString(sSOErrorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                } else {
                    handleError(error);
                }
            }
        });

        // Passing callbackManager and this fragment makes the login result return through
        // onActivityResult.
        facebookSsoHelper.loginWithFacebook(callbackManager, this, null );
    }

    @OnClick(R.id.invite_friends)
    public void onInviteFriendsClicked(final View view) {
        GtmEvent
                .builder()
                .from(gtmEvent)
                .userAction()
                .eventAction("Invite Friends to join")
                .eventLabel("Invite Friends to join")
                .send();

        // When the app invite dialog cannot be shown the tap only logs the event and nothing else
        // happens.
        if(AppInviteDialog.canShow()) {
            String url = "https://fb.me/YOUR_APP_LINK_ID";

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .build();

            AppInviteDialog.show(this, content);
        }
    }

    @Override
    public void onListChanged() {
        // do nothing
    }

    /**
     * Has no members; the adapter is always given null for it and does not store it.
     */
    public interface FragmentListener {
    }

    /**
     * Shows one row per profile and sends follow and unfollow taps to listener, which is the
     * fragment.
     */
    public class FollowersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Profile> profiles = new ArrayList<>();
        ProfileFollowListener listener;
        String followCountText;
        String followCountSingularText;

        /**
         * Keeps the list it is given, not a copy, so additions to that list appear after a notify.
         */
        FollowersListAdapter(final ConnectWithFansFragment.FragmentListener fragmentListener,
                final List<Profile> profiles,
                final ProfileFollowListener listener,
                final String followCountText,
                final String followCountSingularText) {
            this.profiles = profiles;
            this.listener = listener;
            this.followCountText = followCountText;
            this.followCountSingularText = followCountSingularText;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conenct_with_fan_follow_item, parent, false);
            return new FansViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindProfile((FansViewHolder) holder, position);
        }

        /**
         * Does nothing when either list is null. An id repeated within newProfiles is added only
         * once, because the first copy is already in profiles when the second is checked.
         */
        private void addNewProfiles(List<Profile> newProfiles) {
            if (newProfiles != null && profiles != null) {
                boolean found;
                for (Profile newProfile : newProfiles) {
                    found = false;
                    for (Profile currentProfile : profiles) {
                        if (currentProfile.getId() == newProfile.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        profiles.add(newProfile);
                    }
                }
            }
        }

        /**
         * Counts of 1000 or more use ViewUtils.formatCount with the plural text appended and no
         * space. Smaller counts add a space and pick the singular text for 1 and for any negative
         * value: 1 gives "1 " plus singular, 0 gives "0 " plus plural.
         */
        private String formatFollowerCount(int count) {
            if (count >= 1000) {
                return ViewUtils.formatCount(count) + ConnectWithFansFragment.this.followCountText;
            } else {
                String countText = String.valueOf(count);
                return countText + " " + ((count != 0 && count <= 1) ? followCountSingularText : ConnectWithFansFragment.this.followCountText);
            }
        }

        /**
         * The button's tag stores the bound position. The click listener uses it to find the
         * profile and, when a request finishes, to check whether the row still shows that profile.
         */
        private void bindProfile(FansViewHolder holder, final int position) {
            //Follow button settings
            holder.followButton.setTag(Integer.valueOf(position));
            //Image
            if (profiles.get(position).isFollowing()) {
                holder.followButton.setImageDrawable(getResources().getDrawable(R.drawable.add_circle_following));
            } else {
                holder.followButton.setImageDrawable(getResources().getDrawable(R.drawable.add_circle_follow));
            }
            holder.profileImage.setImageURI(ViewUtils.buildImageUri(profiles.get(position).getAvatar()));
            ViewUtils.setHandle(profiles.get(position).getName(), holder.usernameText);

            // Integer.valueOf throws NumberFormatException when a non-empty count is not a number.
            if (profiles.get(position).getFollowerCount() != null && !profiles.get(position).getFollowerCount().isEmpty()) {
                holder.descriptionText.setText(formatFollowerCount(Integer.valueOf(profiles.get(position).getFollowerCount())));
            }

        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        // Returns the index of the profile with the given id, or 0 if it is not in the list
        private int indexOfProfile(final int profileId) {

            for (final Profile profile : profiles) {
                if (profile.getId() == profileId) {
                    return profiles.indexOf(profile);
                }
            }

            return 0;
        }

        /**
         * Binds its views with ButterKnife, applies the light font and attaches the shared click
         * listener to the follow button.
         */
        public class FansViewHolder extends RecyclerView.ViewHolder {


            @BindView(R.id.profileImage)
            SimpleDraweeView profileImage;
            @BindView(R.id.usernameText)
            CustomTextView usernameText;
            @BindView(R.id.descriptionText)
            CustomTextView descriptionText;

            @BindView(R.id.followButton)
            ImageView followButton;


            public FansViewHolder(final View view) {
                super(view);
                ButterKnife.bind(this, view);

                usernameText.applyLightFont();
                descriptionText.applyLightFont();
                // clickListener is already set here: field initializers run after super(view) and
                // before the rest of the constructor body, wherever they appear in the class.
                followButton.setOnClickListener(clickListener);
            }

            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The "Follow" event is logged for every tap, including unfollows and taps on
                    // unbound rows, because it runs before the tag check.
                    GtmEvent
                            .builder()
                            .from(gtmEvent)
                            .userAction()
                            .eventAction("Follow")
                            .eventLabel("Follow")
                            .send();

                    // Rows not yet bound have no tag and are ignored.
                    if (view.getTag() == null) {
                        return;
                    }
                    final int position = ((Integer) view.getTag()).intValue();
                    final Profile profile = profiles.get(position);
                    if (profile.isFollowing()) {
                        // The button stays disabled until the request ends, so a second tap cannot
                        // send another request. Both callbacks enable it again.
                        view.setEnabled(false);
                        listener.onUnfollowClicked(profile, indexOfProfile(profile.getId()), new FollowListViewAdapter.FollowCallback() {
                            @Override
                            public void onSuccess() {
                                profile.setFollowing(false);
                                // A row recycled for another profile while the request ran is left alone.
                                if (Integer.valueOf(position).equals(view.getTag())) {
                                    ((ImageView) view).setImageDrawable(view.getResources().getDrawable(R.drawable.add_circle_follow));
                                    // As in bindProfile, a null or empty count leaves the text as it was.
                                    if (profiles.get(position).getFollowerCount() != null && !profiles.get(position).getFollowerCount().isEmpty()) {
                                        // The stored follower count is never changed, so after an
                                        // unfollow the row shows the stored count.
                                        descriptionText.setText(formatFollowerCount(Integer.valueOf(profiles.get(position).getFollowerCount())));
                                    }
                                }
                                view.setEnabled(true);
                            }

                            @Override
                            public void onFailure() {
                                view.setEnabled(true);
                            }
                        });
                    } else {
                        view.setEnabled(false);
                        listener.onFollowClicked(profiles.get(position), indexOfProfile(profile.getId()), new FollowListViewAdapter.FollowCallback() {
                            @Override
                            public void onSuccess() {
                                profile.setFollowing(true);
                                if (Integer.valueOf(position).equals(view.getTag())) {
                                    ((ImageView) view).setImageDrawable(view.getResources().getDrawable(R.drawable.add_circle_following));
                                    if (profiles.get(position).getFollowerCount() != null && !profiles.get(position).getFollowerCount().isEmpty()) {
                                        // After a follow the row shows the stored count plus one;
                                        // the stored value itself is left unchanged.
                                        descriptionText.setText(formatFollowerCount(Integer.valueOf(profiles.get(position).getFollowerCount()) + 1));
                                    }
                                }
                                view.setEnabled(true);
                            }

                            @Override
                            public void onFailure() {
                                view.setEnabled(true);
                            }
                        });
                    }
                }
            };


        }


    }


    /**
     * Adds bottomOffset below every row except the last one in the adapter.
     */
    public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int bottomOffset;

        public BottomSpaceDecoration(final int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            // A view that has no adapter position gets -1, which never equals the last index, so
            // it also receives the offset.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottomOffset;
            }
        }
    }
}
