/*
 * Feeds a RecyclerView with playlist cards, plus an optional See All or Browse button, an
 * empty-state card and a trailing band of user profiles. updateItems turns the list and flags into
 * itemCount, showSeeAll and showBrowseButton. getItemViewType reads those same fields to map each
 * position to a view type, and onCreateViewHolder and onBindViewHolder build and fill the matching
 * holder. Each card can open the owner's profile or the playlist, or add the program that was
 * passed in to the tapped playlist. Its follow and remove controls send repository requests and
 * update the shared item list. Owner taps interrupted by login are stored for performPendingClick,
 * and controllers made for deleted covers are kept for releaseImageControllers.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.functions.Action1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.decoration.NoClickViewHolder;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.listeners.ProfileSelectionListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListContentRelationship;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.ImagePostprocessor;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.playlist.PlayListActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.profile.BaseProfileActivity;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.sso.SSOException;

/**
 * View types used below are 1 for a playlist card, 2 for the See All or Browse button, 3 for the
 * profile band, 4 and 5 for empty-state cards, and 100 for an empty Space. Cards occupy positions
 * 0 to playlistItems.size()-1, so a card's adapter position is also its index into playlistItems.
 */
public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String ssoErrorCode = "422";

    /**
     * Kept for the adapter's whole life and cast to Activity, AppCompatActivity,
     * BaseNavigationActivity or BaseActivity in the click and request callbacks, so those paths
     * need an Activity of those kinds.
     */
    private Context context;

    /**
     * Items behind the cards; after a limited update this is a subList view of the caller's list,
     * so removals made here also change that list.
     */
    private List<PlayListItem> playlistItems;

    /**
     * When true and there are at least two items, updateItems trims the cards to maxVisibleItems
     * and adds a See All slot.
     */
    private boolean limitToMaxVisible;
    /**
     * Reserves the last position for the profile band (type 3), or for an empty Space (type 100)
     * while no profiles are loaded.
     */
    private boolean hasAddItem;
    /**
     * Passed to the See All target, and decides whether an unfollow also wires the undo button.
     */
    private boolean isMine;
    private Profile profile;
    /**
     * Receives the owner profile when a card's left info area is tapped; set from the
     * constructor's cast of the context.
     */
    ProfileSelectionListener profileSelectListener;
    /**
     * True only when built from a ProfileActivity; outside profile mode every position gets type 1
     * or 5 and no browse button is shown.
     */
    private boolean isProfileMode = false;

    /**
     * Number of positions reported to the RecyclerView, recomputed only in updateItems from the
     * shown items, hasAddItem and showSeeAll.
     */
    private int itemCount = 0;
    /**
     * Cap on cards when limitToMaxVisible is set; the constructor replaces the default 3 with the
     * configured page size plus one.
     */
    private int maxVisibleItems = 3;
    /**
     * When non-null the list is in pick-a-playlist mode: a thumbnail tap adds this program to the
     * tapped playlist and owner taps do nothing.
     */
    private BaseProgram program = null;
    /**
     * showSeeAll and showBrowseButton are never both true after updateItems; the set one decides
     * what the type 2 slot shows, and only showSeeAll adds a position to itemCount.
     */
    private boolean showSeeAll;
    /**
     * Controllers built for deleted-playlist covers, kept so releaseImageControllers can release
     * them.
     */
    private List<PipelineDraweeController> pendingImageRequests = new ArrayList<PipelineDraweeController>();

    /**
     * Profiles for the trailing band; while this is empty the last slot is an empty Space instead
     * of the band.
     */
    private List<Profile> profiles = new ArrayList<>();
    /**
     * Set to true only for a single watchlist item in profile mode; it makes the type 2 slot a
     * Browse button that opens the home screen.
     */
    private boolean showBrowseButton;
    /**
     * Card whose owner tap was interrupted by the login flow, waiting for performPendingClick.
     */
    private PlayListItemViewHolder pendingClickHolder;

    /**
     * The fields updateItems reads (hasAddItem, profile, maxVisibleItems, isProfileMode) are all
     * set before it is called at the end. The context must be a BaseProfileActivity, because it is
     * cast to one to serve as the profile listener.
     */
    public PlayListAdapter(Activity context, List<PlayListItem> items, boolean limitToMaxVisible,
                           boolean hasAddItem, boolean isMine, Profile profile, BaseProgram program) {
        this.limitToMaxVisible = limitToMaxVisible;
        this.hasAddItem = hasAddItem;
        this.isMine = isMine;
        this.profile = profile;
        this.program = program;
        String pageNamePlayListProfile = context.getResources().getString(R.string.play_list_profile_page);
        // Example: a configured page size of 3 gives maxVisibleItems 4, so a limited list of 10
        // shows 4 cards.
        this.maxVisibleItems = AppConfig.getInstance().getPageSize(pageNamePlayListProfile) + 1;
        this.context = context;
        this.profileSelectListener = (BaseProfileActivity) context;

        // Any other activity leaves isProfileMode at its false default.
        if (context instanceof PlayListActivity) {
            isProfileMode = false;
        } else if (context instanceof ProfileActivity) {
            isProfileMode = true;
        }
        updateItems(items);

    }

    /**
     * Recomputes playlistItems, itemCount, showSeeAll and showBrowseButton from the new list. It
     * does not notify the RecyclerView, so later callers follow it with notifyDataSetChanged, as
     * the remove handler does. items must be non-null, and this.profile must be non-null when
     * items is empty.
     */
    public void updateItems(List<PlayListItem> items) {

        int addItemCount = hasAddItem ? 1 : 0;

        this.playlistItems = items;
        // Empty list: on one's own profile only the band slot remains; another user's profile gets
        // one more slot, which getItemViewType fills with the empty-state card. With no signed-in
        // profile, the comparison is against id 0.
        if (items.size() == 0) {
            Profile profile = AuthRepository.getInstance().getCurrentProfile();
            int userProfileId = profile == null ? 0 : profile.getId();
            if (this.profile.getId() == userProfileId) {
                this.itemCount = addItemCount;

            } else {
                this.itemCount = addItemCount + 1;
            }
            showSeeAll = false;
        } else if (items.size() == 1) {
            // A single watchlist in profile mode takes three slots: the card at 0, an empty-state
            // card at 1 and the Browse button at 2, followed by the band at 3 when hasAddItem is
            // set.
            if (items.get(0).isWatchList()) {
                if(isProfileMode) {
                    this.itemCount = 3 + addItemCount;
                    showSeeAll = false;
                    showBrowseButton = true;
                }else {
                    this.itemCount = 1 + addItemCount;
                    showSeeAll = false;
                    showBrowseButton = false;
                }
            } else {
                this.itemCount = 1 + addItemCount;
                showSeeAll = false;
                showBrowseButton = false;
            }
        } else {
            // Example with maxVisibleItems 4, 10 items and hasAddItem: 4 cards plus the band give
            // 5, and the See All slot added below makes 6. Positions 0 to 3 are then cards, 4 is
            // See All and 5 is the band.
            if (limitToMaxVisible) {
                this.playlistItems = items.subList(0, Math.min(maxVisibleItems, items.size()));
                this.itemCount = this.playlistItems != null ? this.playlistItems.size() + addItemCount : addItemCount;
                this.showSeeAll = true;
                showBrowseButton = false;
            } else {
                showBrowseButton = false;
                this.playlistItems = items;
                this.itemCount = this.playlistItems != null ? this.playlistItems.size() + addItemCount : addItemCount;
                this.showSeeAll = false;
            }
        }
        // The Browse button is allowed only in profile mode, whichever branch ran above.
        if (!isProfileMode) {
            showBrowseButton = false;
        }
        // The See All slot is counted after the branches, so it sits just before the band slot, or
        // last when there is no band.
        if (showSeeAll) {
            this.itemCount++;
        }
    }

    /**
     * Changes the limit mode before recomputing; resetItems uses it to show every item with no See
     * All slot.
     */
    public void setItems(List<PlayListItem> items, boolean limitToMaxVisible) {
        this.limitToMaxVisible = limitToMaxVisible;
        updateItems(items);
    }

    public void resetItems(List<PlayListItem> items) {
        setItems(items, false);
    }

    /**
     * Types 4 and 5 inflate the same no-list layouts, with a tablet variant picked from the
     * resources; they differ only in how onBindViewHolder fills them. Unknown types get an empty
     * Space, the same as type 100.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 1:
                View playlitstItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.playlist_item, parent, false);
                return new PlayListItemViewHolder(playlitstItemView);
            case 2:
                View buttonView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.see_all_button_layout, parent, false);
                return new SeeAllButtonViewHolder(buttonView);
            case 3:
                View profilesView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.who_to_follow_band, parent, false);
                return new UserProfilesViewHolder(profilesView);
            case 4:
                if (!ViewUtils.isTablet(parent.getContext().getResources())) {
                    View playlitstItemViewNolist = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.playlist_item_nolist, parent, false);
                    return new PlayListItemViewHolder(playlitstItemViewNolist);

                } else {
                    View playlitstItemViewNolist = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.playlist_item_nolist_tablet_special_playlist, parent, false);
                    return new PlayListItemViewHolder(playlitstItemViewNolist);
                }

            case 5:
                if (!ViewUtils.isTablet(parent.getContext().getResources())) {
                    View playlitstItemViewNolist = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.playlist_item_nolist, parent, false);
                    return new PlayListItemViewHolder(playlitstItemViewNolist);

                } else {
                    View playlitstItemViewNolist = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.playlist_item_nolist_tablet_special_playlist, parent, false);
                    return new PlayListItemViewHolder(playlitstItemViewNolist);
                }
            case 100:
                return new NoClickViewHolder<>(new Space(parent.getContext()));
            default:
                return new NoClickViewHolder<>(new Space(parent.getContext()));

        }

    }

    /**
     * Re-derives the type from the position instead of the holder, so it relies on getItemViewType
     * giving the same answer that created the holder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                final PlayListItemViewHolder vh = (PlayListItemViewHolder) holder;

                vh.bindItem(position);
                break;
            case 2:
                final SeeAllButtonViewHolder sab = (SeeAllButtonViewHolder) holder;
                // See All sends an analytics event, then opens the full playlist listing for the
                // same profile and ownership flag.
                if (showSeeAll) {
                    sab.button.setText(CmsService.getInstance().getString("btnSeeAllVideos"));
                    sab.button.setBackgroundResource(R.drawable.support_button_bg);
                    sab.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GtmEvent.builder().userAction().screenName("User Profile").eventCategory("User Profile")
                                    .eventAction("See All").eventLabel("See All").send();
                            PlayListActivity.start((Activity) context, false, false, isMine, profile, null);

                        }
                    });
                } else if (showBrowseButton) {
                    // The single-watchlist layout puts this button at position 2; when it is bound
                    // past position 3 it is made invisible.
                    if (position > 3) {
                        sab.button.setVisibility(View.INVISIBLE);
                    }
                    sab.button.setText(CmsService.getInstance().getString("btnBrowseVideos"));
                    sab.button.setBackgroundResource(R.drawable.pink_action_button_bg_enabled);
                    sab.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Browse opens the home screen so the user can find videos to add.
                            HomeActivity.start((Activity) context);
                        }
                    });
                }
                break;

            // Pushes the current profiles list into the nested band adapter on every bind.
            case 3:
                UserProfilesViewHolder publicationProfileViewHolder = (UserProfilesViewHolder) holder;
                publicationProfileViewHolder.refresh();
                break;

            // Empty-state card: fills the no-playlist message and image and hides its own browse
            // button layout.
            case 4:
                PlayListItemViewHolder vh2 = (PlayListItemViewHolder) holder;
                vh2.noPlaylistsText.setText(CmsService.getInstance().getString("txtNoPlaylist"));
                vh2.noPlaylistsDescription.setText(CmsService.getInstance().getString("txtEmptyPlaylistDescription"));
                vh2.noPlaylistsImage.setImageResource(R.drawable.play_list_details_empty);
                vh2.browseButtonLayout.setVisibility(View.GONE);
                break;
            // Outside profile mode an empty list gives every slot type 5, which hides the card
            // content entirely.
            case 5:
                PlayListItemViewHolder vh3 = (PlayListItemViewHolder) holder;
                vh3.contentLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears the undo state on both the model and the card. Resetting the item's flag makes later
     * binds show the normal card, and the follow icon goes back to the followed image.
     */
    private void hideUndo(PlayListItemViewHolder vh, PlayListItem item) {
        item.setUndo(false);
        vh.undoLayout.setVisibility(View.GONE);
        vh.topLayout.setVisibility(View.VISIBLE);
        vh.undoButton.setOnClickListener(null);
        vh.followIcon.setImageResource(R.drawable.ic_playlist_followed);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Checks run in order: band slot, button slot (second to last with a band, last without),
     * empty-state card, then playlist card. Example: another user's empty profile with hasAddItem
     * has itemCount 2, so position 1 is the band or Space and position 0 is type 4.
     */
    @Override
    public int getItemViewType(int position) {

        if (!isProfileMode) {
            return playlistItems.size() > 0 ? 1 : 5;
        } else {
            if (position == itemCount - 1 && hasAddItem) {
                if (profiles.size() == 0) {
                    return 100;
                } else {
                    return 3;
                }
            } else if (showSeeAll && position == itemCount - 2 && hasAddItem
                    || showBrowseButton && position == itemCount - 2 && hasAddItem) {
                return 2;
            } else if (showSeeAll && position == itemCount - 1 && !hasAddItem
                    || showBrowseButton && position == itemCount - 1 && !hasAddItem) {
                return 2;
            } else if (playlistItems.size() == 1 && position == 1) {
                return 4;
            } else if (playlistItems.size() == 0) {
                return 4;
            }
            return 1;
        }
    }

    /**
     * Repeats the owner click that was interrupted by the login flow.
     */
    public void performPendingClick() {
        // The replay goes through leftInfo, so profileClickListener runs again, checks login again
        // and reads the Profile tagged at bind time.
        if (pendingClickHolder != null) {
            pendingClickHolder.leftInfo.performClick();
            // Cleared after the replay, so a later call does nothing until another interrupted tap
            // is stored.
            pendingClickHolder = null;
        }
    }

    /**
     * Used for card, empty-state and filler slots; the views looked up here are filled by bindItem
     * for cards and by onBindViewHolder for the other types.
     */
    public class PlayListItemViewHolder extends RecyclerView.ViewHolder {

        protected View topLayout;
        protected SimpleDraweeView thumbnail;
        protected CustomTextView titleView;
        protected CustomTextView ownerView;
        protected ImageView followIcon;
        protected ImageView watchlistIcon;
        protected ImageView privateIcon;
        protected View undoLayout;
        protected View undoButton;
        protected View contentLayout;
        protected CustomTextView removeView;
        protected View noContentLayout;
        protected View noPlaylistsLayer;
        protected CustomTextView noPlaylistsText;
        protected CustomTextView noPlaylistsDescription;
        protected CustomTextView undoTitle;
        protected CustomTextView browseButton;
        protected View browseButtonLayout;
        protected ImageView noPlaylistsImage;
        protected View leftInfo;


        /**
         * Shared by every bind of this holder and active only when no program is set. A signed-out
         * user is sent to login and the holder is remembered for performPendingClick. Otherwise
         * the Profile tagged on the tapped view goes to the listener.
         */
        protected View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program == null) {
                    if(!AuthRepository.getInstance().isLoggedIn()) {
                        AuthRepository.getInstance().startLoginFlow();
                        pendingClickHolder = PlayListItemViewHolder.this;
                        AccountActivity.start((Activity) context);
                        return;
                    }
                    Profile profile = (Profile) v.getTag();

                    if (profile != null && profileSelectListener != null) {
                        profileSelectListener.onProfileChosen(profile);
                    }
                }
            }
        };

        public PlayListItemViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = itemView.findViewById(R.id.layout_content);
            this.titleView = (CustomTextView) itemView.findViewById(R.id.item_title);
            this.ownerView = (CustomTextView) itemView.findViewById(R.id.item_owner);
            this.removeView = (CustomTextView) itemView.findViewById(R.id.remove);
            this.thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail);
            this.watchlistIcon = (ImageView) itemView.findViewById(R.id.watchlist_icon);
            this.privateIcon = (ImageView) itemView.findViewById(R.id.private_icon);
            this.followIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
            this.noContentLayout = itemView.findViewById(R.id.no_content_layout);
            this.undoLayout = itemView.findViewById(R.id.undo_layout);
            this.undoButton = itemView.findViewById(R.id.undo_button);
            this.undoTitle = (CustomTextView) itemView.findViewById(R.id.undo_item_title);
            this.topLayout = itemView.findViewById(R.id.top_layout);

            this.noPlaylistsLayer = itemView.findViewById(R.id.no_playlists_layer);
            this.noPlaylistsText = (CustomTextView) itemView.findViewById(R.id.no_playlists_text);
            this.noPlaylistsDescription = (CustomTextView) itemView.findViewById(R.id.no_playlists_description);
            // Every layout this holder is built from must contain no_playlists_text, since this
            // call dereferences it.
            this.noPlaylistsText.applyLightFont();
            this.browseButton = (CustomTextView) itemView.findViewById(R.id.browse_button);
            this.browseButtonLayout = itemView.findViewById(R.id.browse_button_layout);
            this.noPlaylistsImage = (ImageView) itemView.findViewById(R.id.no_playlists_image);
            this.leftInfo = itemView.findViewById(R.id.left_info);
        }

        /**
         * Returns without changes when the position is no longer inside playlistItems, so a stale
         * bind cannot read past the end.
         */
        public void bindItem(final int position) {
            if (playlistItems.size() <= position) {
                return;
            }
            final PlayListItem item = playlistItems.get(position);

            this.titleView.setText(item.getTitle());
            this.ownerView.setText(CmsService.getInstance().getString("txtBy") + " @" + item.getOwnerName());
            ViewUtils.setHandle(item.getOwnerName(), this.ownerView);

            this.undoTitle.setText(CmsService.getInstance().getString("txtFollowConfirmationUnfollowed")
                    + " " + item.getTitle());
            noPlaylistsText.setVisibility(View.GONE);


            // The owner Profile is tagged on these views so profileClickListener can read it from
            // whichever view was tapped.
            this.ownerView.setTag(item.getProfile());
            this.titleView.setTag(item.getProfile());

            this.leftInfo.setTag(item.getProfile());


            // Deleted playlists lose the owner tap, show a deleted-by-owner line in place of the
            // owner, and show the remove control.
            if (item.isDeleted()) {
                leftInfo.setOnClickListener(null);
                this.ownerView.setText(CmsService.getInstance().getString(context.getString(R.string.txtDeletedByOwner)));
                this.removeView.setVisibility(View.VISIBLE);
                this.topLayout.setVisibility(View.VISIBLE);


            } else {
                // bringToFront keeps the left info area above its sibling views so it receives the
                // tap.
                leftInfo.bringToFront();
                leftInfo.setOnClickListener(profileClickListener);
                this.removeView.setVisibility(View.GONE);
            }

            // Position tag, read back at click time and passed as the index to the details screen.
            this.thumbnail.setTag(position);
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pick-a-playlist mode: the program's guid is posted as content for this
                    // playlist, wrapped under the playlist_content key, while a full-screen loader
                    // covers the screen.
                    if (program != null) {
                        PlayListContent content = new PlayListContent();

                        content.setPlaylist_id(item.getId());
                        content.setMpx_uri(program.getGuid());

                        final Map data = new HashMap<String, PlayListContent>();
                        data.put("playlist_content", content);
                        DialogHelper.showFullScreenLoading((AppCompatActivity) context);

                        // True while the playlist holds fewer items than one details page; passed
                        // to the repository together with that page size.
                        final boolean addWaterMark = item.getContent_count()
                                < AppConfig.getInstance().getPlayDetailPageSize(context);



                        PlaylistRepositoryImpl.getInstance().addContentToPlaylist(AuthUtils.toJson2(data), item, addWaterMark, AppConfig.getInstance().getPlayDetailPageSize(context)).subscribe(new Subscriber<PlayListContentRelationship>() {
                            @Override
                            public void onCompleted() {
                                // Runs after the add completes. It sets the playlist cover to the
                                // program's default thumbnail, or to an empty string when there is
                                // none, and the card shows that image once the cover update emits.
                                String thumbnailUri = "";
                                if (program.getDefaultThumnailUri() != null) {
                                    thumbnailUri = program.getDefaultThumnailUri().toString();
                                }
                                final String finalThumbnailUri = thumbnailUri;
                                PlaylistRepositoryImpl.getInstance().updatePlaylistCover(item.getId(), thumbnailUri).subscribe(new Subscriber<Void>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Void aVoid) {
                                        this.onCoverUpdated(aVoid);
                                    }

                                    public void onCoverUpdated(Void voids) {
                                        thumbnail.setImageURI(Uri.parse(finalThumbnailUri));
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                DialogHelper.hideFullScreenLoading();
                                // A bare 422 message is turned into an SSOException with code I422
                                // before it reaches ErrorHandler.
                                Throwable ex = "422".equals(e.getMessage()) ? new SSOException("I422") : e;
                                ErrorHandler.showError(ex, (BaseNavigationActivity) context);
                            }

                            @Override
                            public void onNext(PlayListContentRelationship contentRelationship) {
                                this.onContentAdded(contentRelationship);
                            }

                            // Builds the snackbar text by putting the playlist title into the
                            // {PlaylistName} placeholder. If the details screen has flagged itself
                            // as resumed, only analytics are sent and the flag is cleared;
                            // otherwise the activity result carries the item and program back to
                            // the caller. Either way the activity finishes after showing the
                            // snackbar, whose action opens the playlist details.
                            public void onContentAdded(PlayListContentRelationship relationship) {
                                DialogHelper.hideFullScreenLoading();
                                String toastText = CmsService.getInstance().getString("txtAddedToPlaylist");
                                final String gotoText = CmsService.getInstance().getString("btnGotoPlaylist");

                                toastText = toastText.replace("{PlaylistName}", item.getTitle());
                                if(PlayListDetailsActivity.isResumed) {
                                    GtmUtils.programUserActionBuilder(program).screenName("Playlist Listing | Details")
                                            .eventCategory("Playlist Listing Details").eventAction("Add to Playlist")
                                            .eventLabel("Add to Playlist | " + item.getTitle())
                                            .contentType("Video").send();
                                    PlayListDetailsActivity.isResumed = false;
                                } else {
                                    Intent data = new Intent();
                                    data.putExtra("item", item);
                                    data.putExtra("program", program);
                                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                                }

                                MessageUtils.showSnackbarWithAction(toastText, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PlayListDetailsActivity.isResumed = false;

                                        if (context != null) {
                                            // The application context is used here because the
                                            // hosting activity has already been finished below.
                                            PlayListDetailsActivity.launch(context.getApplicationContext(), item, true, 1);
                                        }
                                    }
                                }, gotoText);
                                ((Activity) context).finish();
                            }
                        });


                    } else {
                        // Browse mode: deleted playlists ignore thumbnail taps, and the others
                        // send an analytics event and open their details.
                        if (!item.isDeleted()) {
                            int pos = (Integer) thumbnail.getTag();

                            GtmEvent.builder().userAction().screenName("Playlist Listing")
                                    .eventCategory("Playlist Listing")
                                    .eventAction("Playlist Listing | View Playlist")
                                    .contentType("Playlist")
                                    .eventLabel("Playlist Listing | View Playlist")
                                    .assetName(item.getTitle())
                                    .assetId(String.valueOf(item.getId())).send();

                            PlayListDetailsActivity.launch(context, item, false, pos);
                        }

                    }

                }
            });

            final String cover = item.getCover();


            this.removeView.setTag(position);
            // The remove control acts only while the item is still marked followed. On success the
            // entry at the tagged position is removed from playlistItems, the counts are
            // recomputed through updateItems, and the whole list is redrawn.
            this.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (Integer) v.getTag();

                    if(item.isFollowed()) {
                        DialogHelper.showFullScreenLoading((AppCompatActivity) context);
                        PlaylistRepositoryImpl.getInstance().addToPlayList(item.getId()).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                this.onSuccess(aVoid);
                            }


                            public void onSuccess(Void aVoid) {
                                DialogHelper.hideFullScreenLoading();
                                playlistItems.remove(pos);
                                updateItems(playlistItems);
                                notifyDataSetChanged();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                this.onFailure(throwable);
                            }

                            public void onFailure(Throwable throwable) {
                                ErrorHandler.showError(throwable, (BaseNavigationActivity) context);
                                DialogHelper.hideFullScreenLoading();
                            }
                        });
                    }



                }
            });

            // Example: on a tablet 1200 pixels wide with 3 profile_playlist_columns, covers are
            // requested 400 wide. Phones, or a zero display size or column count, pass width 0 to
            // buildImageUri.
            if (cover != null && cover.length() > 0) {
                int desiredWidth = 0;
                if (ViewUtils.isTablet(context.getResources())) {
                    Point point = ViewUtils.getDisplaySize(context);
                    int desiredCols = context.getResources().getInteger(R.integer.profile_playlist_columns);

                    if (point.x > 0 && desiredCols > 0) {
                        desiredWidth = point.x / desiredCols;
                    }
                }

                // Deleted covers go through ImagePostprocessor using an explicit controller that
                // takes over the old one. The controller is stored so releaseImageControllers can
                // free it later.
                if (item.isDeleted()) {



                    final ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(ViewUtils.buildImageUri(cover, desiredWidth, 0))
                            .setPostprocessor(new ImagePostprocessor())
                            .build();


                    this.thumbnail.setImageURI(ViewUtils.buildImageUri(cover, desiredWidth, 0));

                    final PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(this.thumbnail.getController())
                            .build();

                    this.thumbnail.setController(controller);
                    pendingImageRequests.add(controller);
                } else {
                    this.thumbnail.setImageURI(ViewUtils.buildImageUri(cover, desiredWidth, 0));
                }
            } else {
                // No cover: the bundled placeholder image is shown.
                ViewUtils.loadRawImage(this.thumbnail, "placeholder_playlist");
            }

            this.followIcon.setTag(position);


            // The follow icon is shown only for playlists that are neither the user's own nor
            // deleted; otherwise it is hidden but keeps its space.
            if (!item.isMine() && !item.isDeleted()) {
                followIcon.setVisibility(View.VISIBLE);
                this.followIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Signed-out taps start the login flow and drop the tap; unlike owner
                        // taps, nothing is stored for replay.
                        if (!AuthRepository.getInstance().isLoggedIn()) {
                            AuthRepository.getInstance().startLoginFlow();
                            AccountActivity.start((Activity) context);
                            return;
                        }

                        // Index read from the tag at click time, used to update the entry in
                        // playlistItems along with the bound item.
                        final int pos = (Integer) v.getTag();

                        // Already followed: the repository request is sent for this id. On success
                        // the icon switches to follow, a confirmation snackbar appears, and the
                        // followed flag is cleared on both the item and the list entry.
                        if (playlistItems.get(pos).isFollowed()) {
                            GtmEvent.builder().userAction().screenName("Playlist Listing")
                                    .eventCategory("Playlist Listing")
                                    .eventAction("Playlist Listing | Unfollow Playlist")
                                    .contentType("Playlist")
                                    .eventLabel("Playlist Listing | Unfollow Playlist")
                                    .assetName(playlistItems.get(pos).getTitle())
                                    .assetId(String.valueOf((playlistItems.get(pos).getId()))).send();
                            DialogHelper.showFullScreenLoading((AppCompatActivity) context);
                            PlaylistRepositoryImpl.getInstance().addToPlayList(item.getId()).subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    this.onSuccess(aVoid);
                                }


                                public void onSuccess(Void aVoid) {
                                    followIcon.setImageResource(R.drawable.ic_playlist_follow);

                                    MessageUtils.showSnackbar(CmsService.getInstance().getString(context.getString(R.string.txtFollowConfirmationUnfollowed)) + " " + item.getTitle());

                                    DialogHelper.hideFullScreenLoading();
                                    item.setFollowed(false);
                                    playlistItems.get((Integer) v.getTag()).setFollowed(false);

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    this.onFailure(throwable);
                                }

                                public void onFailure(Throwable throwable) {
                                    DialogHelper.hideFullScreenLoading();
                                }
                            });

                            // For the user's own list the undo button is wired as well. Tapping it
                            // clears the undo state, sends the request again, and on success shows
                            // the undo layout and sets the item's undo flag.
                            if (isMine) {
                                undoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideUndo(PlayListItemViewHolder.this, item);
                                        DialogHelper.showFullScreenLoading((AppCompatActivity) context);
                                        PlaylistRepositoryImpl.getInstance().addToPlayList(item.getId()).subscribe(new Action1<Void>() {
                                            @Override
                                            public void call(Void aVoid) {
                                               this.onSuccess(aVoid);
                                            }

                                            public void onSuccess(Void aVoid) {

                                                MessageUtils.showSnackbar(CmsService.getInstance().getString(context.getString(R.string.txtFollowConfirmationUnfollowed)) + " " + item.getTitle());

                                                undoLayout.setVisibility(View.VISIBLE);
                                                topLayout.setVisibility(View.GONE);
                                                DialogHelper.hideFullScreenLoading();
                                                item.setUndo(true);
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                this.onFailure(throwable);
                                            }

                                            public void onFailure(Throwable throwable) {
                                                DialogHelper.hideFullScreenLoading();
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            // Not followed: only playlists with content can be followed; an empty
                            // one shows the playlist-empty message instead.
                            GtmEvent.builder().userAction().screenName("Playlist Listing")
                                    .eventCategory("Playlist Listing")
                                    .eventAction("Playlist Listing | Follow Playlist")
                                    .contentType("Playlist")
                                    .eventLabel("Playlist Listing | Follow Playlist")
                                    .assetName(playlistItems.get(pos).getTitle())
                                    .assetId(String.valueOf((playlistItems.get(pos).getId()))).send();
                            if(item != null && item.getContent_count() > 0) {
                                followPlaylist(item, (Integer) v.getTag());
                            } else {
                                MessageUtils.showPlaylistEmpty(context);
                            }
                        }
                    }
                });

                // The icon image follows the item's followed flag on every bind, because holders
                // are reused.
                if (item.isFollowed()) {
                    followIcon.setImageResource(R.drawable.ic_playlist_followed);
                } else {
                    followIcon.setImageResource(R.drawable.ic_playlist_follow);
                }
            } else {
                followIcon.setVisibility(View.INVISIBLE);
            }


            // The watchlist badge appears only when the watchlist is empty.
            if (item.isWatchList()) {
                watchlistIcon.setVisibility(item.isEmpty() ? View.VISIBLE : View.GONE);
                watchlistIcon.bringToFront();
            } else {
                watchlistIcon.setVisibility(View.GONE);
            }

            // The no-content overlay is shown when the item's list is null or empty.
            if (item.getList() != null && item.getList().size() > 0) {
                noContentLayout.setVisibility(View.GONE);
            } else {
                noContentLayout.setVisibility(View.VISIBLE);
            }

            if (item.isPrivated()) {
                privateIcon.setVisibility(View.VISIBLE);
            } else {
                privateIcon.setVisibility(View.GONE);
            }

            // The undo state lives on the item so a reused holder shows the right layout; tapping
            // undo here only restores the normal card.
            if (item.isUndo()) {
                this.undoLayout.setVisibility(View.VISIBLE);
                this.topLayout.setVisibility(View.GONE);
                this.undoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideUndo(PlayListItemViewHolder.this, item);
                    }
                });
            } else {
                this.undoLayout.setVisibility(View.GONE);
                this.topLayout.setVisibility(View.VISIBLE);
                this.undoButton.setOnClickListener(null);
            }
        }

        /**
         * Shows the loader and sends the repository request for the id. On success it shows the
         * followed icon and a snackbar and sets followed on both the item and the entry at pos. On
         * failure it reports the error through ErrorHandler before hiding the loader.
         */
        private void followPlaylist(final PlayListItem item,
                                           final int pos)
        {

            DialogHelper.showFullScreenLoading((AppCompatActivity) context);
            PlaylistRepositoryImpl.getInstance().removeFromPlayList(item.getId()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    this.onSuccess(aVoid);
                }


                public void onSuccess(Void aVoid) {
                    DialogHelper.hideFullScreenLoading();
                    followIcon.setImageResource(R.drawable.ic_playlist_followed);

                    MessageUtils.showSnackbar(CmsService.getInstance().getString(context.getString(R.string.txtFollowConfirmationFollowed)) + " " + item.getTitle());
                    item.setFollowed(true);
                    playlistItems.get(pos).setFollowed(true);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    this.onFailure(throwable);
                }

                public void onFailure(Throwable throwable) {
                    ErrorHandler.showError(throwable, (BaseNavigationActivity) context);
                    DialogHelper.hideFullScreenLoading();
                }
            });
        }
    }

    /**
     * Releases each stored controller, skipping nulls and ignoring any exception a release throws.
     */
    public void releaseImageControllers() {
        if (pendingImageRequests != null && pendingImageRequests.size() > 0) {
            for (PipelineDraweeController cont : pendingImageRequests) {
                if (cont != null) {
                    try {
                        cont.release();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Holder for the type 2 slot; onBindViewHolder sets its text, background and click target.
     */
    public class SeeAllButtonViewHolder extends RecyclerView.ViewHolder {

        protected CustomTextView button;

        public SeeAllButtonViewHolder(View itemView) {
            super(itemView);
            this.button = (CustomTextView) itemView.findViewById(R.id.button);
        }
    }

    /**
     * Holder for the type 3 slot: a horizontally scrolling, spaced list of profiles backed by a
     * ProfileAdapter built on this adapter's profiles list.
     */
    public class UserProfilesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView profileList;
        ProfileAdapter adapter;

        public UserProfilesViewHolder(View itemView) {
            super(itemView);
            this.profileList = (RecyclerView) itemView.findViewById(R.id.user_profiles);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            this.profileList.setLayoutManager(layoutManager);
            int bandColumnSpace = (int) context.getResources().getDimension(R.dimen.vod_band_item_horizontal_space);

            SpacingItemDecoration decoration = SpacingItemDecoration.create(layoutManager, bandColumnSpace, true);
            this.profileList.addItemDecoration(decoration);
            adapter = new ProfileAdapter(context, profiles, getSessionService());
            this.profileList.setAdapter(adapter);
        }

        /**
         * Hands the current profiles list to the nested adapter; called on every bind of the band
         * slot.
         */
        public void refresh() {
            adapter.setProfiles(profiles);
        }
    }

    /**
     * Returns the translation service of a BaseActivity context, or null when the context is not
     * one or the lookup throws; ProfileAdapter receives that null as is.
     */
    private LocalizedStringProvider getSessionService() {
        try {
            return ((BaseActivity) context).translationService.get();
        } catch (Exception ex) {
        }
        return null;
    }
}
