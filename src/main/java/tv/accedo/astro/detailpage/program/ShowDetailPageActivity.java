/*
 * Shows a TV show's seasons and episodes in an expandable list with a series header on top, plus
 * similar-show suggestions and, on phones only, YouTube suggestions. The overrides supply the
 * pieces of the program detail flow: createProgramData builds a ShowDetailState,
 * buildProgramObservable fills it, bindProgramHeader renders the header from it and
 * showProgramDetails renders its episodes. The loading chains write into the one state object
 * returned by getProgramData and also push seasons to the adapter. They use the adapter and header
 * that onCreate builds, so onCreate must run first. On tablets, suggestions go into a right-side
 * list, and list scrolling is locked and unlocked around playback.
 */
package tv.accedo.astro.detailpage.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;

import com.tribe.mytribe.R;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import hu.accedo.commons.callback.ResponseHandler;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.common.adapter.TvShowExpandableAdapter;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.TvSeason;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.YouTubeSuggestedListBandView;
import tv.accedo.astro.common.view.header.SeriesHeader;
import tv.accedo.astro.detailpage.program.adapter.ProgramListingAdapter;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramActions;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.service.config.AppConfig;

public class ShowDetailPageActivity extends ProgramDetailsActivity {

    /**
     * Resolved lazily with get() where needed, and shared by the episode adapter, header progress
     * loading and menu actions.
     */
    @Inject
    protected Lazy<UserListItemService> apiProvider;
    @Inject protected SchedulerProvider schedulers;
    protected @Inject Lazy<YouTubeRepositoryApi> youtubeRepositoryProvider;

    /**
     * Created in onCreate with an empty season list; the load chains and callbacks assume it
     * already exists.
     */
    private TvShowExpandableAdapter adapter;

    /**
     * View references for this screen: the three annotated fields are filled by the view binding,
     * while header has no binding and is inflated in onCreate.
     */
    static class Holder {
        @BindView(R.id.tvshow_expandable_listview)
        ExpandableListView listView;
        SeriesHeader header;
        @BindView(R.id.suggested)
        SuggestedListBandView suggestedList;
        @BindView(R.id.youtube_suggested)
        YouTubeSuggestedListBandView youtubeSuggestedList;
    }

    private Holder holder = new Holder();

    private ProgramListingAdapter suggestedAdapter;

    /**
     * Lets renderHeader load header progress only the first time it runs; later header renders
     * skip it.
     */
    private boolean isFirstLoad = true;

    // program item listener
    private OnProgramItemListener programItemListener = new OnProgramItemListener() {
        @Override
        public void onMenuItemSelected(BaseProgram program, OptionMenuItem menuItem) {
            // Records the chosen menu item and program before acting on them.
            AuthRepository.getInstance().rememberPendingProgram(menuItem, program);

            // The user-list action runs only when the menu item reports that it did not handle the
            // click itself; its subscription is kept with the activity's subscriptions.
            if (!menuItem.onOptionMenuItemClicked(ShowDetailPageActivity.this, program)) {
                addSubscription(
                    menuItem.getUserListItemActionSubscription(
                        leftContentRightListLayout,
                        apiProvider.get(),
                        networkServiceHLazy.get(),
                        program
                    )
                );
            }
        }

        @Override
        public void onProgramClicked(View v, BaseProgram program) {
            Log.e("Show Detail Activity", String.valueOf(program.getDescription()));
            GtmUtils.trackSuggested(program);
            ProgramActions.openDetails(v, program);
        }
    };

    /**
     * Starts this screen with the show id, the GUID and the autoplay flag as extras;
     * FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
     */
    public static void launch(Activity context, BaseProgram show, boolean needAutoPlay) {
        String showName = String.valueOf(show.getId());
        if (showName == null || showName.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, ShowDetailPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extra keys are read back here: SHOW_GUID in showRightLayout and needAutoPlay in
        // onCreate.
        intent.putExtra("extraProgramId", showName);
        intent.putExtra("SHOW_GUID", String.valueOf(show.getGuid()));
        intent.putExtra("needAutoPlay", needAutoPlay);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before apiProvider, schedulers or youtubeRepositoryProvider are
        // used below.
        BaseApplication.getInstance().getAppComponent().inject(this);
        // Inflated with no parent so it can be added as the list's header view.
        holder.header =
            (SeriesHeader) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_show_details_header, null, false);
        // Starts with no seasons; setSeasons and setEpisodesBySeason fill it once loading
        // completes.
        adapter = new TvShowExpandableAdapter(this,
            Collections.<TvSeason>emptyList(), translationService.get(), apiProvider.get(),
            holder.header);
        // The header is added before the adapter is set, the order older Android versions require
        // for ListView headers.
        holder.listView.addHeaderView(holder.header);
        holder.listView.setAdapter(adapter);

        holder.suggestedList.setGtmEventAdapter(gtmNameProvider);

        holder.listView
            .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition,
                                            long id) {
                    // This local holder is the row's view tag and hides the activity field; it is
                    // used only to get the episode for analytics.
                    TvShowExpandableAdapter.ChildViewHolder holder =
                        (TvShowExpandableAdapter.ChildViewHolder) v.getTag();

                    Episode episode = holder.getEpisode();
                    GtmUtils.programUserActionBuilder(episode).eventLabel("Other Episode").send();

                    try {

                        // The adapter's episode for this position is used when present; otherwise
                        // the show's own GUID and title are passed. Any exception while opening
                        // the episode screen is dropped, and false is returned either way.
                        Episode ep =
                            adapter.getEpisode(groupPosition, childPosition);
                        if (ep != null) {
                            EpisodeDetailsActivity.start(
                                ShowDetailPageActivity.this,
                                String.valueOf(id),
                                ((ShowDetailState) getProgramData()).getUrl(),
                                ep.getGuid(),
                                ep.getTitle(), false
                            );
                        } else {
                            EpisodeDetailsActivity.start(
                                ShowDetailPageActivity.this,
                                String.valueOf(id),
                                ((ShowDetailState) getProgramData()).getUrl(),
                                ((ShowDetailState) getProgramData()).getProgram()
                                    .getGuid(),
                                ((ShowDetailState) getProgramData()).getProgram()
                                    .getTitle(), false
                            );
                        }
                    } catch (Exception ex) {

                    }
                    return false;
                }
            });

        holder.listView
            .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override public void onGroupExpand(int i) {
                    // Collapses the first other expanded group it finds. Since each expansion
                    // closes another group this way, at most one group stays open, so stopping
                    // after one collapse is enough.
                    for (int groupPosition = 0;
                         groupPosition < adapter.getGroupCount(); groupPosition++) {
                        if (groupPosition != i
                            && holder.listView.isGroupExpanded(groupPosition)) {
                            holder.listView.collapseGroup(groupPosition);
                            break;
                        }
                    }
                }
            });

        // Defaults to false when the launching intent has no needAutoPlay extra.
        playerStopped = getIntent().getBooleanExtra("needAutoPlay", false);

        // On tablets, suggestions are shown in the right-hand list through this adapter, and
        // clicks and menu picks go to programItemListener.
        if (isTablet2) {
            suggestedAdapter = new ProgramListingAdapter(programItemListener, translationService.get(),
                AppConfig.getInstance().getNewTagExpire());
            this.getRightList().setAdapter(suggestedAdapter);
            if (getRightHeader() != null) {
                getRightHeader().setText(getTranslatedString(R.string.txt_similar_tvshows));
            }
        }

        // Loads the user's list items into the adapter, then sets up the YouTube suggestions band.
        initCastContext();
        showRightLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the adapter's subscriptions each time the screen leaves the foreground.
        if (adapter != null) {
            adapter.releaseSubscriptions();
        }
    }

    @Override
    protected Object getHolder() {
        return holder;
    }

    protected ShowDetailState createState(String accountName, String showId) {
        return new ShowDetailState(accountName, showId);
    }

    /**
     * Data loaded for the show detail page
     */
    static class ShowDetailState extends ShareData {
        List<TvSeason> seasons;
        /**
         * Keyed by season id; each episode list is reversed in place after firstEpisode and
         * lastEpisode are picked from it.
         */
        Map<String, List<Episode>> episodesBySeason = new HashMap<>();
        Episode firstEpisode;
        Episode lastEpisode;

        public ShowDetailState(String account, String showId) {
            super(account, showId);
        }

        /**
         * Returns an empty string, not null, when no last episode was found.
         */
        public String getLastEpisodeGuid() {
            if (lastEpisode != null) {
                return lastEpisode.getGuid();
            }
            return "";
        }

    }

    @Override
    protected void updateResumePosition(int position) {
        holder.header.setVideoProgress(position);
    }

    @Override
    protected void loadHeaderProgress() {
        // Update header status
        if (((ShowDetailState) getProgramData()).firstEpisode != null
            && ((ShowDetailState) getProgramData()).lastEpisode != null) {
            this.holder.header.loadVideoProgress(apiProvider.get(),
                ((ShowDetailState) getProgramData()).lastEpisode.getGuid());
        }
    }

    @Override
    protected int getCastStartPosition() {
        if (holder != null && holder.header != null) {
            try {
                // The progress is turned into a string and parsed; any parse or other failure
                // gives 0, and so does a missing header.
                return Integer.parseInt(String.valueOf(holder.header.getVideoProgress()));
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected String getPageName() {
        return getString(R.string.page_tv_show_detail);
    }

    @Override protected int getContentLayoutResId() {
        if (isTablet2) {
            return R.layout.activity_show_details_tab;
        } else {
            return R.layout.activity_show_details;
        }
    }

    @Override protected Observable<ShowDetailState> buildProgramObservable(
        BaseProgram baseProgram) {
        // The route depends on whether the program lists any season ids.
        if (baseProgram.getAvailableTvSeasonIds().length > 0) {
            return loadSeasonEpisodes(baseProgram);
        } else {
            return loadEpisodesWithoutSeasons(baseProgram);
        }
    }

    /**
     * Fetches the seasons, sorts them by title, hands them to the adapter, maps them to their ids,
     * loads episodes per id, and then picks firstEpisode as the first episode of the last season
     * in sorted order and lastEpisode as the last episode of the first season. For example, with
     * seasons sorted as A and B, firstEpisode comes from B and lastEpisode from A. Each list is
     * then reversed, and the shared state is emitted.
     */
    private Observable<ShowDetailState> loadSeasonEpisodes(
        BaseProgram baseProgram) {
        // Collect episodes for each and every season
        return fetchSeasons(
            baseProgram.getAvailableTvSeasonIds()).doOnNext(
            new Action1<List<TvSeason>>() {
                @Override
                public void call(List<TvSeason> seasons) {
                    // Sorts the emitted list in place, so the state and the adapter get the same
                    // sorted instance.
                    Collections.sort(seasons, new SeasonTitleComparator());
                    ((ShowDetailState) getProgramData()).seasons = seasons;
                    adapter.setSeasons(((ShowDetailState) getProgramData()).seasons);
                }
            }).map(new Func1<List<TvSeason>, List<String>>() {
            @Override public List<String> call(List<TvSeason> list) {
                List<String> ids = new ArrayList<>();
                for (TvSeason ts : list) {
                    ids.add(ts.getId());
                }
                return ids;
            }
        }).flatMap(new Func1<List<String>, Observable<Map<String, List<Episode>>>>() {
            @Override public Observable<Map<String, List<Episode>>> call(
                List<String> ids) {
                // With no ids, no episode request is made and an empty map goes downstream.
                if (ids.size() > 0 && ((ShowDetailState) getProgramData()).seasons.size() == ids.size()) {
                    return ShowEpisodeLoader.loadEpisodesForShows(ids);
                } else {
                    return Observable.just(new HashMap<String, List<Episode>>());
                }
            }
        }).doOnNext(epi -> {

            ((ShowDetailState) getProgramData()).episodesBySeason = epi;
            List<TvSeason> seasons = ((ShowDetailState) getProgramData()).seasons;

            if (epi.size() > 0 && seasons != null && seasons.size() > 0) {
                String lastSeasonIndex =
                    seasons.get(seasons.size() - 1).getId();
                String latestSeasonIndex =
                    seasons.get(0).getId();
                List<Episode> firstEps = epi.get(lastSeasonIndex);
                List<Episode> lastEps = epi.get(latestSeasonIndex);
                if (firstEps.size() > 0) {
                    ((ShowDetailState) getProgramData()).firstEpisode = firstEps.get(0);
                }
                if (lastEps.size() > 0) {
                    ((ShowDetailState) getProgramData()).lastEpisode = lastEps.get(lastEps.size() - 1);
                }
            } else if (epi.size() > 0) {
                // Runs when the season list is empty but the map is not. It takes keys in HashMap
                // iteration order, which has no defined order.
                Object[] keys = ((ShowDetailState) getProgramData()).episodesBySeason.keySet().toArray();
                List<Episode> firstEps = ((ShowDetailState) getProgramData()).episodesBySeason.get(keys[0]);
                List<Episode> lastEps = ((ShowDetailState) getProgramData()).episodesBySeason.get(keys[keys.length - 1]);
                ((ShowDetailState) getProgramData()).firstEpisode = firstEps.get(0);
                ((ShowDetailState) getProgramData()).lastEpisode = lastEps.get(
                    lastEps.size() - 1);
            }
        }).map(map -> {
            // The reversal comes after first and last were picked, so they reflect the loaded
            // order. A season loaded as [e1, e2, e3] is left as [e3, e2, e1] in the map the
            // adapter renders.
            Collection<List<Episode>> allEpisodes = map.values();
            for (List<Episode> episodes : allEpisodes) {
                Collections.reverse(episodes);
            }

            // Emits the shared state object itself, not a copy.
            return (ShowDetailState) getProgramData();
        });
    }

    private Observable<ShowDetailState> loadEpisodesWithoutSeasons(
        BaseProgram baseProgram) {
        TvSeason defSeason = new TvSeason();
        defSeason.setId(baseProgram.getId());
        List<TvSeason> defSeasons = new ArrayList<>();
        defSeasons.add(defSeason);
        ((ShowDetailState) getProgramData()).seasons = defSeasons;
        adapter.setSeasons(((ShowDetailState) getProgramData()).seasons);
        return ShowEpisodeLoader.loadEpisodesByShowId(baseProgram.getId())
            .doOnNext(epi -> {
                ((ShowDetailState) getProgramData()).episodesBySeason = epi;
                // Keys come in HashMap iteration order, so which list counts as first or last is
                // not defined when there are several keys.
                Object[] keys = ((ShowDetailState) getProgramData()).episodesBySeason.keySet().toArray();
                if (keys.length > 0) {
                    List<Episode> firstEps = ((ShowDetailState) getProgramData()).episodesBySeason.get(keys[0]);
                    List<Episode> lastEps = ((ShowDetailState) getProgramData()).episodesBySeason.get(keys[keys.length - 1]);
                    if (firstEps.size() > 0) {
                        ((ShowDetailState) getProgramData()).firstEpisode = firstEps.get(0);
                    }
                    if (lastEps.size() > 0) {
                        ((ShowDetailState) getProgramData()).lastEpisode = lastEps.get(
                            lastEps.size() - 1);
                    }
                }
            }).map(map1 -> {
                Collection<List<Episode>> allEpisodes = map1.values();
                for (List<Episode> episodes : allEpisodes) {
                    Collections.reverse(episodes);
                }

                return (ShowDetailState) getProgramData();
            });
    }

    private void initCastContext() {
        // Fetches the user's list items on the io scheduler and applies them on the main thread; a
        // null result is ignored and errors are swallowed.
        addSubscription(WatchListRepository.getInstance().getUserListItems()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(new Action1<List<UserListItem>>() {
                    @Override public void call(
                        List<UserListItem> userListItems) {
                        if (userListItems != null) {
                            adapter.setUserList(userListItems);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {

                    }
                })
        );
    }

    /**
     * Null ids are skipped, and each remaining id is passed through getLastPathSegment before all
     * are joined with commas for a single request. A null or empty response is emitted as an empty
     * list, and the stream always completes afterwards.
     */
    private Observable<List<TvSeason>> fetchSeasons(String[] seasonIds) {
        List<String> seasons = new ArrayList<>();
        for (String seasonId : seasonIds) {
            if (seasonId != null) {
                seasons.add(StringUtils.getLastPathSegment(seasonId));
            }
        }
        final String[] ids = seasons.toArray(new String[seasons.size()]);
        return Observable.create(new Observable.OnSubscribe<List<TvSeason>>() {
            @Override public void call(final Subscriber<? super List<TvSeason>> subscriber) {
                ThePlatformRepository.getInstance()
                        .getSeasons(TextUtils.join(",", ids), new ResponseHandler<List<TvSeason>>() {
                            @Override public void execute(List<TvSeason> tvSeasons) {
                                if (tvSeasons != null && tvSeasons.size() > 0) {
                                    subscriber.onNext(tvSeasons);
                                } else {
                                    subscriber.onNext(new ArrayList<TvSeason>());
                                }
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    protected void renderEpisodes(ShowDetailState data) {
        // Hands the loaded map straight to the adapter, so the adapter sees the in-place reversed
        // lists.
        adapter.setEpisodesBySeason(data.episodesBySeason);
    }

    @Override
    protected Observable<List<BaseProgram>> fetchRelatedPrograms(BaseProgram baseProgram) {
        return ShowEpisodeLoader.loadSuggestedShows(networkServiceHLazy.get(),
            baseProgram, baseProgram.getId());
    }

    @Override protected void showProgramDetails(ShareData programContext) {
        renderEpisodes((ShowDetailState) programContext);
    }

    protected void renderHeader(ShowDetailState data) {
        // The header receives the first and last episodes picked during loading; either may be
        // null if no episodes were found.
        holder.header.configure(this, data.getProgram(),
            translationService.get(),
            data.firstEpisode, data.lastEpisode, data.getProgram().getTitle(),
                userApi.get(),
                isTablet2);

        if (isFirstLoad) {
            loadHeaderProgress();
            isFirstLoad = false;
        }
    }

    @Override protected void bindProgramHeader(ShareData programContext) {
        renderHeader((ShowDetailState) programContext);
    }

    @Override protected void showProgramList(List baseProgramList) {
        // On tablets the right-hand list shows the suggestions and the band is hidden; on phones
        // the band gets a title and the data.
        if (isTablet2) {
            suggestedAdapter.setItems(baseProgramList);
            holder.suggestedList.setVisibility(View.GONE);
        } else {
            holder.suggestedList.setTitle(
                    getTranslatedString(R.string.txt_similar_tvshows));
            holder.suggestedList.setData(baseProgramList);
        }
    }

    @Override protected void onLoadError(Throwable e) {
        // Any load error hides the suggestions band.
        holder.suggestedList.setVisibility(View.GONE);
    }

    @Override protected Observable<UserListItem> loadUserListItem() {
        // Emits a single null item.
        return Observable.just((UserListItem) null);
    }

    @Override public void onRefresh() {
        // Plays the header's first episode when one is known; otherwise needsRefresh is set to
        // true.
        if (holder.header != null && holder.header.getFirstEpisode() != null) {
            playProgram(holder.header, holder.header.getFirstEpisode(), "TV Shows", false);
        } else {
            needsRefresh = true;
        }
    }

    private class SeasonTitleComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTitle((TvSeason) lhs, (TvSeason) rhs);
        }

        public int compareByTitle(TvSeason lhs, TvSeason rhs) {
            // Case-insensitive string order, so "Season 10" sorts before "Season 2".
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }

    }

    @Override protected tv.accedo.astro.detailpage.program.ShareData createProgramData(String accountName, String programId) {
        return createState(accountName, programId);
    }

    @Override protected void showErrorMessage(String message) {
        showFragment(
            CatalogErrorFragment.newInstance(
                1,
                ((ShowDetailState) getProgramData()).getUrl(),
                ((ShowDetailState) getProgramData()).getProgram(),
                message
            )
        );
    }

    @Override protected void onEnlarged() {
        if (isTablet2) {
            // Scrolls up by a large fixed distance to reach the top of the list on tablets.
            holder.listView.scrollListBy(-5000);
        }
    }

    @Override protected void onMinimized() {
        if (isTablet2) {
            ((LockableExpandableListView) holder.listView).setScrollingEnabled(false);
            holder.listView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override protected void onPlaybackUnavailable() {
        if (isTablet2) {
            // Scrolling stays locked while the player is still playing.
            if (getPlayerFragment() != null && (getPlayerFragment().isPlaying())) {
                return;
            }

            ((LockableExpandableListView) holder.listView).setScrollingEnabled(true);
            holder.listView.setVerticalScrollBarEnabled(true);
        }
    }

    @Override protected void hideOverlays() {
        if (holder != null && holder.header != null) {
            this.holder.header.hideOverlays();
        }
    }

    @Override protected void onDestroy() {
        // Restores tablet scrolling before teardown, unless playback is still running.
        onPlaybackUnavailable();
        super.onDestroy();
    }

    /**
     * Shows YouTube suggestions for the show on phones
     */
    private void showRightLayout() {
        Log.v("ShowDetailPageActivity", "⚪️ SetupYouTubeSuggestion > Start!");
        // YouTube suggestions are fetched only on phones and only when the config enables them; in
        // every other case the band is hidden.
        if (AppConfig.getInstance().getCustomConfig().isYouTubeRecommendationEnabled() && !isTablet2) {
            // The GUID was stored by launch; it may be absent if the screen was started another
            // way.
            String showGUID = getIntent().getStringExtra("SHOW_GUID");
            addSubscription(youtubeRepositoryProvider.get()
                    .searchYouTubeVideos(showGUID)
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.mainThread())
                    .subscribe(videos -> {
                        Log.v("ShowDetailPageActivity", "🔵 GetYouTubeSuggestionList > ");
                        // A null or empty result hides the band, and so does an error.
                        if (videos != null && !videos.isEmpty()) {
                            if (isTablet2) {
                                /** Tablet Layout */
                                this.holder.youtubeSuggestedList.setVisibility(View.VISIBLE);
                            } else {
                                /** Phone Layout */
                                this.holder.youtubeSuggestedList.setVisibility(View.VISIBLE);
                                this.holder.youtubeSuggestedList.setTitle("Related On Internet");
                                this.holder.youtubeSuggestedList.setData(videos);
                            }
                        } else {
                            this.holder.youtubeSuggestedList.setVisibility(View.GONE);
                        }
                    }, e -> {
                        this.holder.youtubeSuggestedList.setVisibility(View.GONE);
                        e.printStackTrace();
                        Log.v("ShowDetailPageActivity", "🔴 GetYouTubeSuggestionList > " + e.getMessage());
                    }));
        } else {
            this.holder.youtubeSuggestedList.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "TV Shows | Details";
    }

    /**
     * Gtm event name provider for this screen
     */
    private AbstractBandView.GtmEventProvider gtmNameProvider = new AbstractBandView.GtmEventProvider() {
        @Override public String getEventAction(String id, String title, String type, String contextLabel) {
            return type;
        }

        @Override public String getEventLabel(String id, String title, String type, String contextLabel) {
            return "Suggested TV Shows";
        }
    };

    @Override
    protected String getAnalyticsCategory() {
        return "TV Shows Details";
    }
}
