/*
 * Base header view for program detail screens. It inflates a layout chosen by an XML attribute,
 * binds its views and wires the play and watchlist buttons. Subclasses fill in the content and
 * start playback through configure, onPlayRequested, setVideoProgress and launchTrailer. Watch
 * progress comes from an asynchronous bookmark lookup: the parsed value is kept in a field and
 * passed to setVideoProgress on the main thread. Trailers are fetched by program GUID and then
 * launched, cast or played from the first release URL, with a fallback when none come back. The
 * options menu acts once on selectedEpisode, otherwise on program, and hands watchlist choices to
 * a registered listener.
 */
package tv.accedo.astro.common.view.header;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import hu.accedo.commons.callback.ResponseHandler;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.accedo.astro.resources.CustomHeaderStyleable;
import tv.accedo.astro.analytics.facebook.FacebookEvents;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.PlaybackUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.BtnReadMore;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.ProgressCircleView;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ProgramDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * The layout must contain play_media, because that view is bound as required. Every other bound
 * view may be absent from the layout, which leaves its field null.
 */
public abstract class AbstractHeaderView extends LinearLayout {

    /* Common UI Components */
    @BindView(R.id.detail_latest_episode_title) TextView title;
    @BindView(R.id.latest_episode_label) CustomTextView latestEpisodeLabel;
    @BindView(R.id.latest_episode_title) TextView latestEpisodeTitle;
    @BindView(R.id.title_container)  View titleContainer;
    @BindView(R.id.detail_content_text) TextView content;
    @BindView(R.id.episode_duration_value) TextView durationText;
    @BindView(R.id.episode_genre_value) TextView genre;
    @BindView(R.id.episode_starring_value) TextView starring;
    @BindView(R.id.episode_available_value) TextView available;
    @BindView(R.id.episode_information_block) View infoView;
    @BindView(R.id.previous_episode) TextView previousEpisode;
    @BindView(R.id.next_episode) TextView nextEpisode;
    @BindView(R.id.btn_readmore) BtnReadMore btnReadMore;
    @BindView(R.id.detail_watch_trailer) TextView watchTrailer;
    @BindView(R.id.detail_add_playlist) TextView addPlaylist;
    @BindView(R.id.trailer_layout) View watchTrailerLayout;
    @BindView(R.id.detail_add_to_watchlist) CustomTextView watchListAddRemoveBtn;
    @BindView(R.id.movie_pub_year) TextView pubYear;
    @BindView(R.id.content_tier_label) CustomTextView contentTierLabel;
    @BindView(R.id.movie_rating) TextView rating;
    @BindView(R.id.seriesTitle) TextView seriesTitle;
    @BindView(R.id.detail_header) SimpleDraweeView mHeaderImage;
    @BindView(R.id.starring_layout) View starringLayout;
    @BindView(R.id.watchlist_loading_bar) ProgressBar progress;
    @BindView(R.id.play_media) ProgressCircleView playButton;
    @BindView(R.id.trailer_loading_bar) ProgressBar mTrailerLoadingBar;

    /* Common Members */
    protected Context context;
    /**
     * Host activity, assigned outside this class. Casting, player launch, tablet checks and the
     * UI-thread refresh all go through it. Only loadTrailer and showPlayControls check it for
     * null.
     */
    protected Activity activity;
    protected FeedQueryService dataSource;
    /**
     * Translates the menu titles in showOptionsMenu, so it must be set before any menu opens.
     */
    protected LocalizedStringProvider resourceProvider;
    /**
     * Used by showOptionsMenu when no episode is selected, and by showPlayControls to decide on
     * the trailer button.
     */
    public BaseProgram program;
    protected String programKey;
    protected Episode episode;
    protected Episode relatedEpisode;
    /**
     * Episode row whose menu is about to open; the next menu acts on it instead of the program.
     */
    public Episode selectedEpisode;
    /**
     * Only one listener is held. While it is null, the watchlist button opens no menu and no
     * watchlist entry is offered.
     */
    private WatchAddRemoveBtnListener watchListListener;
    /**
     * Chooses which watchlist entry heads the button's menu: REMOVE_FROM_WATCHLIST when true,
     * ADD_TO_WATCHLIST when false.
     */
    private boolean addedToWatchlist;
    OptionMenuItem[] menuItems = { OptionMenuItem.MY_PLAYLIST, OptionMenuItem.NEW_PLAYLIST };
    /**
     * Shared base entries. showOptionsMenu copies this list before adding to it, so repeated menus
     * never accumulate watchlist entries.
     */
    private List<OptionMenuItem> menuItemList = new ArrayList<>(Arrays.asList(menuItems));
    /**
     * Last progress parsed from a bookmark description. It starts at 0 and is left unchanged when
     * the description is empty, missing or fails to load.
     */
    private long videoProgress = 0;

    public AbstractHeaderView(Context context) {
        super(context);
        setup(context, null);
    }

    public AbstractHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public AbstractHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    /**
     * All three constructors end here, so every instance inflates and binds before any other
     * method can run.
     */
    private void setup(Context context, AttributeSet attrs) {

        this.context = context;

        int layout = R.layout.series_details_header_layout;

        // Index 0 of the CustomHeaderView styleable overrides the default layout. Without
        // attributes, the series header layout is used.
        if (attrs != null) {// Project attributes
            TypedArray arr = this.context.obtainStyledAttributes(attrs, CustomHeaderStyleable.CustomHeaderView);
            layout = arr.getResourceId(0, R.layout.series_details_header_layout);
            arr.recycle();
        }

        // Inflating with this view as root attaches the children and returns the header itself, so
        // binding runs against it. The listeners below need the fields filled by this call.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(layout, this));

        // This button is optional in the layout, unlike playButton, which binding requires and so
        // is used unchecked below.
        if (watchListAddRemoveBtn != null) {
            watchListAddRemoveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu opens only after a listener has been registered; its first entry
                    // goes to the listener.
                    if (watchListListener != null) {
                        showOptionsMenu(watchListAddRemoveBtn);
                    }
                }
            });
        }

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised before onPlayRequested, so it is already set while the
                // subclass starts playback.
                FacebookEvents.pendingVideoPlayed = true;
                onPlayRequested();
            }
        });
    }


    abstract void configure(Activity activity, BaseProgram program, LocalizedStringProvider resourceProvider,
                            Episode episode, Episode relatedEpisode, String programKey, FeedQueryService dataSource, boolean isDeviceTablet);

    abstract protected  void onPlayRequested();


    /**
     * GONE (rather than INVISIBLE) removes the bar's space from the layout while it is hidden.
     */
    public void setLoadingWatchlist(boolean loadWatchlistState) {
        if (loadWatchlistState) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Receives progress truncated to a whole number from the bookmark description. It receives 0
     * when there is no bookmark, no description, or the lookup fails.
     */
    public abstract void setVideoProgress(int videoProgress);

    /**
     * Looks up the bookmark for programId on a computation thread. Each emitted item is handled on
     * the main thread, where setVideoProgress can update views.
     */
    public void loadVideoProgress(UserListItemService userListItemService, String programId) {
        BookmarkRepository.getInstance().findItemAsync(programId)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUserListItem((UserListItem) o);
                    }

                    public void onUserListItem(UserListItem userListItem) {}
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.logException(e);
                        // A failed lookup or an unreadable description reports 0, like a missing
                        // bookmark.
                        setVideoProgress(0);
                    }

                    @Override
                    public void onNext(Object o) {
                        onUserListItem((UserListItem) o);
                    }

                    public void onUserListItem(UserListItem userListItem) {
                        // Example: a description of "125.9" parses to 125.9 and is stored as 125.
                        // An empty description skips the parse, so the previous field value (0 at
                        // first) is reported.
                        if (userListItem != null && userListItem.getDescription() != null) {
                            if (userListItem.getDescription().length() > 0) {
                                videoProgress = (long) Double.parseDouble(userListItem.getDescription());
                            }

                            // Narrowing to int wraps any value beyond the int range.
                            setVideoProgress((int) videoProgress);
                        } else {
                            setVideoProgress(0);
                        }
                    }
                });
    }

    /**
     * Keeps the last parsed value even after a later lookup reported 0 through setVideoProgress.
     */
    public long getVideoProgress() {
        return videoProgress;
    }

    /**
     * The label and icon are set the same for either value. The flag is only read when
     * showOptionsMenu picks the first entry.
     */
    public void setAddedToWatchlist(boolean addedToWatchlist) {
        this.addedToWatchlist = addedToWatchlist;
        if (watchListAddRemoveBtn != null) {
            watchListAddRemoveBtn.setTranslatedTextId(getContext().getString(R.string.btnAddToPlaylist));
            watchListAddRemoveBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_sign, 0, 0, 0);
        }
    }

    public void setOnWatchAddRemoveBtnClickedListener(WatchAddRemoveBtnListener watchListAddRemoveListener) {
        this.watchListListener = watchListAddRemoveListener;
    }

    public interface WatchAddRemoveBtnListener {
        /**
         * The watchlist entry of the button's menu was chosen: add the program, or remove it when
         * setAddedToWatchlist(true) said it is in the watch list.
         */
        void onWatchAddRemoveBtnClicked();
    }

    public abstract void launchTrailer(Trailer trailer, String mediaType, String mediaName, BaseProgram program);

    /**
     * With manualSelection, the subclass's launchTrailer takes over. Otherwise the trailer is cast
     * or opened in the player.
     */
    protected void loadTrailer(final BaseProgram program, final String mediaType, final boolean manualSelection) {
        // Request for trailer
        ThePlatformRepository.getInstance().getTrailers(
                program.getGuid(),
                new ResponseHandler() {

                    @Override
                    public void execute(Object response) {
                        // Unchecked cast of the handler's response. A null list is routed to the
                        // fallback below.
                        final List<Trailer> trailers = (List<Trailer>) response;
                        mTrailerLoadingBar.setVisibility(View.INVISIBLE);

                        // During a cast media session the trailer button is shown, but only when
                        // the program has a preview.
                        if (activity != null && CastManager.hasMediaSession2(activity) && watchTrailer != null) {
                            setTrailerVisibility(true, program, watchTrailer);
                        }

                        // Both a null list and an empty list take the fallback path with an empty
                        // trailer URL.
                        if (trailers != null && trailers.size() > 0) {
                            playTrailer(trailers, program, mediaType, manualSelection);
                        } else {
                            playFallbackTrailer(program, mediaType, manualSelection);
                        }
                    }
                }
        );
    }

    private void playTrailer(final List<Trailer> trailers, final BaseProgram program, String mediaType, final boolean manualSelection) {
        try {
            // First trailer, first content, first release URL
            Trailer trailer = trailers.get(0);
            // A missing content, release or url key, or an unexpected type, throws here and is
            // handled by the catch block below.
            String url = (String) ((HashMap) ((Trailer.Content) trailer.getContent().get(0)).getReleases().get(0)).get("url");

            if (manualSelection) {
                // The literal ".m3u8" goes into the mediaType slot and the caller's mediaType into
                // the mediaName slot. The URL read above is not passed.
                launchTrailer(trailer, ".m3u8", mediaType, program);
            } else {

                // If it is a cast session currently, send the remote media request to the extended ProgramActivity
                if (CastManager.isConnected(activity) && activity instanceof ProgramDetailsActivity) {
                    ((ProgramDetailsActivity) activity).castMedia(
                            url,
                            program,
                            ((Trailer.Content) trailer.getContent().get(0)).getDuration(),
                            true
                    );
                } else {

                    // The resolved program is flagged as a trailer and given the URL so the player
                    // plays the trailer. A null result is still passed to startProgramPlayer.
                    BaseProgram resolvedProgram = PlaybackUtils.resolveVodProgram(program);
                    if (resolvedProgram != null) {
                        resolvedProgram.setTrailer(true);
                        resolvedProgram.setTrailerUrl(url);
                    }

                    PlayerActivity.startProgramPlayer(activity, resolvedProgram, false);
                }
            }
        } catch (Exception e) {
            // The screen name is attached before logging so the crash report carries it.
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            // Showing a generic error to the user
            DialogHelper.showError();
        }
    }

    /**
     * Nothing happens when VOD resolution returns null. Unlike playTrailer, both branches use the
     * resolved program, and launchTrailer receives a null trailer.
     */
    protected void playFallbackTrailer(final BaseProgram program, String mediaType, final boolean manualSelection) {
        BaseProgram resolvedProgram = PlaybackUtils.resolveVodProgram(program);
        if (resolvedProgram != null) {
            resolvedProgram.setTrailer(true);
            resolvedProgram.setTrailerUrl("");
            if (manualSelection) {
                launchTrailer(null, ".m3u8", mediaType, resolvedProgram);
            } else {
                PlayerActivity.startProgramPlayer(activity, resolvedProgram, false);
            }
        }
    }

    public void showOptionsMenu(View v) {
        // An episode set by the episode list is used for this menu only.
        final BaseProgram menuProgram = selectedEpisode != null ? selectedEpisode : program;
        // Cleared before the menu is built, so the next menu reverts to program unless an episode
        // is selected again.
        selectedEpisode = null;

        // Prepare popup menu
        PopupMenu popup;

        popup = new PopupMenu(v.getContext(), v);

        // The watchlist button's menu starts with adding to or removing from the watch list,
        // handled by the registered listener.
        final List<OptionMenuItem> menuItemList = new ArrayList<>(this.menuItemList);
        if (v == watchListAddRemoveBtn && watchListListener != null) {
            menuItemList.add(0, addedToWatchlist ? OptionMenuItem.REMOVE_FROM_WATCHLIST : OptionMenuItem.ADD_TO_WATCHLIST);
        }

        // Add menu options
        for (int i = 0; i < menuItemList.size(); i++) {
            // Group and item id are both the list index, which lets the click handler map an item
            // back to its entry.
            popup.getMenu().add(
                    i, i, Menu.NONE,
                    resourceProvider.translateResource(v.getContext(), menuItemList.get(i).getTitleIdRes())
            );
        }

        // Set menu options click listener.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Example: with a watchlist entry first, id 1 maps to MY_PLAYLIST. Without it, id
                // 0 maps to MY_PLAYLIST.
                OptionMenuItem selectedMenuItem = menuItemList.get(item.getItemId());
                if (selectedMenuItem == OptionMenuItem.ADD_TO_WATCHLIST || selectedMenuItem == OptionMenuItem.REMOVE_FROM_WATCHLIST) {
                    watchListListener.onWatchAddRemoveBtnClicked();
                    return true;
                }
                // The choice and its program are stored with AuthRepository before the action
                // runs. The next line then requires the view's context to be an Activity.
                AuthRepository.getInstance().rememberPendingProgram(selectedMenuItem, menuProgram);
                selectedMenuItem.onOptionMenuItemClicked((Activity) getContext(), menuProgram);
                return true;
            }
        });

        // Show menu
        popup.show();
    }

    protected TribePlayerFragment getPlayerFragment() {
        // Requires the host activity to be a BaseActivity. Returns null when no fragment is tagged
        // "VOD_PLAYER".
        return (TribePlayerFragment) ((BaseActivity) activity).fragmentManager().findFragmentByTag("VOD_PLAYER");
    }

    protected boolean isPlayerVisible() {
        // Phones always return false, as do tablets without a player fragment. Otherwise the
        // result is the fragment's casting state.
        if (ViewUtils.isTablet(activity.getResources()) && getPlayerFragment() != null) {
            return getPlayerFragment().isCasting();
        }
        return false;
    }

    /**
     * This and the next two getters try the activity field first, then the context. They return
     * null when neither is of the wanted type.
     */
    protected MovieDetailsActivity getMovieActivity() {
        MovieDetailsActivity activity = null;
        if (this.activity instanceof MovieDetailsActivity) {
            activity=  (MovieDetailsActivity) this.activity;
        } else if (this.context instanceof  MovieDetailsActivity) {
            activity = (MovieDetailsActivity) this.context;
        }

        return activity;
    }

    protected ShowDetailPageActivity getShowDetailActivity() {
        ShowDetailPageActivity activity = null;
        if (this.activity instanceof ShowDetailPageActivity) {
            activity =  (ShowDetailPageActivity) this.activity;
        } else if(this.context instanceof ShowDetailPageActivity){
            activity = (ShowDetailPageActivity) this.context;
        }

        return activity;
    }

    protected EpisodeDetailsActivity getEpisodeActivity() {
        EpisodeDetailsActivity activity = null;
        if (this.activity instanceof EpisodeDetailsActivity) {
            activity = (EpisodeDetailsActivity) this.activity;
        } else if(this.context instanceof EpisodeDetailsActivity) {
            activity = (EpisodeDetailsActivity) this.context;
        }

        return activity;
    }

    /**
     * Shows or hides the play button.
     * @param setVisible True if visible. False otherwise.
     */
    protected void setPlayButtonVisible(boolean setVisible) {
        try {
            if (playButton != null) {
                // INVISIBLE keeps the button's space in the layout. Any exception from the view is
                // swallowed.
                playButton.setVisibility(setVisible ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, so it works with any TextView and program. Hiding always uses INVISIBLE, while
     * showing depends on the preview flag. Exceptions are swallowed.
     */
    public static void setTrailerVisibility(boolean isVisible, BaseProgram program, TextView watchTrailer) {
        if (watchTrailer != null) {
            try {
                if (isVisible) {
                    // Only shown when the program has a preview; otherwise left as it is
                    if (program != null && program.getAstro$hasPreview()) {
                        watchTrailer.setVisibility(View.VISIBLE);
                    }
                } else {
                    watchTrailer.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignored) {
            }
        }
    }

    protected void showPlayControls() {

        if (playButton != null) {
            setPlayButtonVisible(true);

            if (activity != null) {
                // runOnUiThread runs the refresh at once when already on the UI thread and posts
                // it otherwise. The posted code checks playButton again because unbind may have
                // cleared it by then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playButton != null) {
                            playButton.refresh();
                        }
                    }
                });
            }
        }

        // Runs whether or not a play button exists, and shows the trailer button only if program
        // has a preview.
        setTrailerVisibility(true, this.program, watchTrailer);
    }
}
