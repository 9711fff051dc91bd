/*
 * Abstract base for profile screens: it picks the own-profile or other-user screen, refetches the
 * shown profile on every resume, and pages the profile's play list into an adapter. A fetched
 * profile is copied into the existing `profile` object before `onProfileRefreshed` runs, so
 * subclasses read fresh data from the same reference. Play list results build up in
 * `playListItems`, with `loading` and `hasMore` tracking the request. Header callbacks follow or
 * unfollow users and report the outcome through a `PublishSubject`, or open a follow list dialog.
 * The collapsing toolbar shows "@name" once the app bar is almost collapsed.
 */
package tv.accedo.astro.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.common.adapter.PlayListAdapter;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.listeners.ProfileActivityListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.header.ProfileHeaderView;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Subclasses supply the toolbar binding, the follow state display and the reaction to a refreshed
 * profile.
 */
public abstract class ProfileActivity extends BaseProfileActivity {
    /**
     * Despite its name, this holds the page size that the config gives for the profile play list
     * page.
     */
    protected int playListPageId;
    protected int pageSize;
    /**
     * Set from the last page response and passed to the adapter with the items; it is kept as it
     * was when a load fails.
     */
    protected boolean hasMore;
    protected boolean loading;
    /**
     * Never cleared here, so each `loadPlayList` call appends to the items already held.
     */
    protected List<PlayListItem> playListItems = new ArrayList<>();

    /**
     * Only `isMe()` decides which screen opens, so `profile` must not be null.
     */
    public static void openProfile(Activity activity, Profile profile) {
        if(profile.isMe()) {
            MyProfileActivity.start(activity, profile);
        } else {
            UserProfileActivity.start(activity, profile);
        }
    }

    ProfileHeaderView headerView;
    PlayListAdapter adapter;
    ProfileActivityListener dataLoader;

    private AppBarLayout appBarLayout;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.releaseActivity(this);
        playListPageId = AppConfig.getInstance().getPageSize(getResources().getString(R.string.play_list_profile_page));
        // Requests ask for one item more than the configured size: a configured 20 gives
        // `playListPageId` 20 and `pageSize` 21.
        pageSize = playListPageId + 1;
        // Cached so `expandAppBar` can use it without another lookup.
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume, not only in `onCreate`, means data changed on another screen is
        // shown on return.
        refreshProfile();
    }

    protected abstract void bindCollapsingToolbar(CollapsingToolbarLayout collapsingToolbar);

    protected abstract void setFollowState(boolean followed);

    // Called after the current profile has been refreshed from the server
    protected abstract void onProfileRefreshed();

	/* Profile Setup ***********************************************************************************************************/
    protected void refreshProfile() {
        // Without a current profile there is nothing to fetch, so the error dialog is shown
        // instead.
        if(profile==null){
            showErrorDialogAndFinish();
            return;
        }
        // On failure, the full-screen loader is hidden and `handleError` from the base class deals
        // with the exception.
        ProfileRepository.getInstance().fetchProfile(profile.getId())
                .subscribe(new Action1<Profile>() {
                    @Override
                    public void call(Profile remoteProfile) {
                        onProfileLoaded(remoteProfile);
                    }

                    public void onProfileLoaded(Profile remoteProfile) {
                        // The fetched data is copied into the existing profile object
                        // before subclasses are notified.
                        profile.copy(remoteProfile);
                        onProfileRefreshed();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable exception) {
                        onLoadFailed(exception);
                    }

                    public void onLoadFailed(Throwable exception) {
                        DialogHelper.hideFullScreenLoadingForActivity(ProfileActivity.this);
                        handleError(exception);
                    }
                });

    }

    /**
     * Loads the profile's play list
     */

    protected void loadPlayList(final String url) {
        // Same guard as in `refreshProfile`: with no profile there is no id to request.
        if (profile==null){
            showErrorDialogAndFinish();
            return;
        }

        // Stays true until `onError` or `onPageResponse` clears it.
        loading = true;
        // Always asks for page 1 with `pageSize` items from the given URL.
        PlaylistRepositoryImpl.getInstance().getPlaylistContentsFromUrl(profile.getId(), 1, pageSize, url).subscribe(new Subscriber<PaginationResponse>() {
            @Override
            public void onCompleted() {}
            @Override
            public void onError(Throwable e) {
                loading =false;
                DialogHelper.hideFullScreenLoadingForActivity(ProfileActivity.this);
                // On failure, the adapter is refilled with the items already held and the previous
                // `hasMore`.
                if(playListItems != null){
                    adapter.setItems(playListItems, hasMore);
                }
            }

            @Override
            public void onNext(PaginationResponse paginationResponse) {
                onPageResponse(paginationResponse);
            }

            public void onPageResponse(PaginationResponse paginationResponse) {
                loading =false;
                DialogHelper.hideFullScreenLoadingForActivity(ProfileActivity.this);
                playListItems.addAll(paginationResponse.getList());

                int total = paginationResponse.getTotal();
                // `total` is compared with the requested size: with `pageSize` 21, a total of 25
                // gives true and a total of 10 gives false.
                hasMore = total >= pageSize;
                adapter.setItems(playListItems, hasMore);
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void setupCollapsingToolbar() {

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        // This local variable hides the `appBarLayout` field but looks up the same view.
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            int expansionThreshold = 0;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks that the scroll range is not yet known; it is read once, on the first
                // callback, and the threshold is set to 20% of it.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                    expansionThreshold= (int) (scrollRange*.2);
                }
                // `verticalOffset` runs from 0 (expanded) down to minus the range. With a range of
                // 500 the threshold is 100: an offset of -420 leaves 80 and shows the title, while
                // -300 leaves 200 and clears it if shown.
                if (scrollRange + verticalOffset <= expansionThreshold) {
                    // A missing profile gives the title "@" alone.
                    final String userName = (profile != null ? profile.getName() : "");
                    collapsingToolbar.setTitle("@" + userName);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle("");
                    isShow = false;
                }
            }
        });
        // Called after the listener is attached, so a subclass can set up more of the same layout.
        bindCollapsingToolbar(collapsingToolbar);
    }



    // CTA

    @Override
    public void onProfileChosen(Profile profile) {
        // Choosing the profile already on screen is ignored; any other profile goes to the base
        // behavior.
        if (this.profile.getId() != profile.getId()) super.onProfileChosen(profile);
    }

    @Override
    public void onPageLoaded(int position, final PublishSubject subject, boolean isFollowUser) {

        // `isFollowUser` chooses the request, and `position` is passed on as its argument.
        if (isFollowUser) {
            followUser(position, subject);
        } else
            unfollowUser(position, subject);
    }

    /**
     * The header's followers (1) and following (2) counts open that list of this profile.
     */
    @Override
    public void onPageChanged(int position) {
        final Profile profile = this.profile;
        FollowFragment followFragment = new FollowFragment();
        Bundle args = new Bundle();
        // The fragment reads the profile and list mode from these keys, with `position` as the
        // mode.
        args.putSerializable("profile", profile);
        args.putInt("follow_mode", position);
        followFragment.setArguments(args);
        followFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onEmpty() {
        // The invite dialog is shown only when the Facebook SDK reports it can be shown; otherwise
        // nothing happens.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/1740045552931764")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void followUser(int position, final PublishSubject subject) {
        // Success is signalled by completion, not by `onNext`; then the follow state is set and
        // TRUE goes to the subject.
        ProfileRepository.getInstance().follow(position).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                setFollowState(true);
                subject.onNext(Boolean.TRUE);
            }

            @Override
            public void onError(Throwable e) {
                // when offline or server issues
                subject.onNext(null);
                String message = e.getMessage();
                // Failures that look network-related (an `IOException`, or a message containing
                // "Network" or "CONNECTION_FAILURE") show no dialog; any other failure shows the
                // message dialog for SSO error type "199".
                if (e instanceof IOException || (message != null && (message.contains("Network") || message.contains("CONNECTION_FAILURE")))) {
                } else {
                    final SSOErrorType sso = AuthUtils.toSsoErrorType("199");
                    DialogHelper.showMessageDialog(getTranslatedString(sso.getErrorTitleResId()),
                            getTranslatedString(sso.getErrorDescResId()),
                            getTranslatedString(R.string.txt_Ok)
                    );
                }
            }

            @Override
            public void onNext(Void result) {
            }
        });

    }

    private void unfollowUser(int position, final PublishSubject subject) {
        // Mirrors `followUser`, but with unfollow, follow state false and FALSE on success.
        ProfileRepository.getInstance().unfollow(position).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                setFollowState(false);
                // Only a successful unfollow emits FALSE; on error it gets null instead.
                subject.onNext(Boolean.FALSE);
            }

            @Override
            public void onError(Throwable e) {
                // when offline or server issues
                subject.onNext(null);
                String message = e.getMessage();
                // The same network check as in `followUser` decides whether the error dialog
                // appears.
                if (e instanceof IOException || (message != null && (message.contains("Network") || message.contains("CONNECTION_FAILURE")))) {
                } else {
                    final SSOErrorType sso = AuthUtils.toSsoErrorType("199");
                    DialogHelper.showMessageDialog(getTranslatedString(sso.getErrorTitleResId()),
                            getTranslatedString(sso.getErrorDescResId()),
                            getTranslatedString(R.string.txt_Ok)
                    );
                }
            }

            @Override
            public void onNext(Void result) {
            }
        });
    }

    protected void expandAppBar() {
        // Looks the view up if the field is still unset, which is the case if this runs before
        // `onCreate` has stored it.
        if (appBarLayout == null) appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.setExpanded(true);
    }
}
