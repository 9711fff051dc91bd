/*
 * Shows one movie's details on two layouts chosen by isTablet2. The phone layout uses Holder,
 * whose header view and suggested band come from view bindings. The tablet layout uses
 * HolderTablet, filled by hand in onCreate, where a HeaderLoader drives the header and similar
 * movies go into the base layout's right-hand list. The base class's hooks run through this class:
 * createProgramData makes a MovieDetailsState, buildProgramObservable re-emits it, and
 * bindProgramHeader hands it to bindDetails. fetchRelatedPrograms queries the repository for
 * suggestions, which showProgramList then displays. Enlarging and minimizing the player locks and
 * unlocks tablet scrolling.
 */
package tv.accedo.astro.detailpage.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import hu.accedo.commons.callback.ResponseHandler;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.header.HeaderLoader;
import tv.accedo.astro.common.view.header.MovieHeader;
import tv.accedo.astro.detailpage.WatchlistButtonListener;
import tv.accedo.astro.detailpage.program.adapter.ProgramListingAdapter;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramActions;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;

public class MovieDetailsActivity extends ProgramDetailsActivity {

    /**
     * Both holders exist on every device; getHolder returns the one that matches isTablet2.
     */
    private Holder holder = new Holder();
    private HolderTablet holderTablet = new HolderTablet();

    /**
     * Cleared after the first bindDetails, so loadHeaderProgress runs once per activity instance
     * rather than on every rebind.
     */
    private boolean firstBind = true;

    /**
     * Assigned only in the tablet branch of onCreate, and showProgramList reads it only on
     * tablets.
     */
    ProgramListingAdapter suggestedAdapter;

    /**
     * Per-program data shared with the base class. products starts as an immutable empty list, so
     * code must assign a new list before adding items.
     */
    static class MovieDetailsState extends ShareData {
        List<Product> products = Collections.emptyList();

        MovieDetailsState(String programId, String guid) {
            super(programId, guid);
        }
    }
    /**
     * Empty hook that showProgramDetails forwards to, for subclasses that need to react once
     * details are ready.
     */
    protected void onMovieDetailsReady(MovieDetailsState movieDetails) {}

    @Override
    protected void bindProgramHeader(ShareData shareData) {
        // The cast holds for data made by createProgramData, whose factory always returns a
        // MovieDetailsState.
        bindDetails((MovieDetailsState) shareData);
    }

    @Override
    protected ShareData createProgramData(String id, String guid) {
        return createMovieDetails(id, guid);
    }

    @Override
    protected void showProgramDetails(ShareData details) {
        onMovieDetailsReady((MovieDetailsState) details);
    }

    /**
     * Opens the details screen for a movie. CLEAR_TOP reuses an instance already in the task
     * instead of stacking another. needAutoPlay travels as an extra that onCreate copies into
     * playerStopped.
     */
    public static void start(Activity from, BaseProgram movie, boolean needAutoPlay) {
        String programId = String.valueOf(movie.getId());
        if (programId != null && !programId.isEmpty()) {
            Intent intent = new Intent(from, MovieDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extraProgramId", programId);
            intent.putExtra("SHOW_GUID", String.valueOf(movie.getGuid()));
            intent.putExtra("needAutoPlay", needAutoPlay);
            from.startActivity(intent);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the extra is absent, for example when the screen is opened
        // without start.
        playerStopped = getIntent().getBooleanExtra("needAutoPlay", false);

        // On tablets, views are looked up directly instead of through bindings, and the
        // HeaderLoader gets the header, translations and user API.
        if (isTablet2) {
            holderTablet.scrollView = (LockableScrollView) findViewById(R.id.movie_scrollview);
            holderTablet.header = (MovieHeader) findViewById(R.id.custom_header_view);
            holderTablet.headerController = new HeaderLoader(holderTablet.header, this, translationService.get(), null,  null, "", userApi.get(), isTablet2);
            // Tablet suggestions reuse the generic listing adapter, wired to programItemListener
            // and to the configured expiry for the new tag.
            suggestedAdapter = new ProgramListingAdapter(programItemListener, translationService.get(), AppConfig.getInstance().getNewTagExpire());
            getRightList().setAdapter(suggestedAdapter);
            getRightHeader().setText(getTranslatedString(R.string.txt_similar_movies));
        } else {
            // On phones, holder.suggestedList is dereferenced here, so it must already be bound.
            // gtmAdapter is a field initializer and is therefore already set.
            holder.suggestedList.setGtmEventAdapter(gtmAdapter);
        }
    }

    @Override protected Object getHolder() {
        return isTablet2 ? this.holderTablet : this.holder;
    }

    @Override protected void showErrorMessage(String message) {
        // The error fragment gets code 0 together with the current program data's url and program.
        showFragment(CatalogErrorFragment.newInstance(0, getProgramData().getUrl(), getProgramData().getProgram(), message));
    }

    @Override protected void updateResumePosition(int videoProgress) {
        if (isTablet2) {
            // On tablets, the progress goes through the HeaderLoader, which then refreshes the
            // whole header; on phones it is set straight on the header view.
            if (holderTablet != null) holderTablet.updateVideoProgress(videoProgress, networkServiceLLazy.get(), this);
        } else {
            this.holder.mCustomHeaderView.setVideoProgress(videoProgress);
        }
    }

    static class Holder {
        @BindView(R.id.custom_header_view)
        MovieHeader mCustomHeaderView;

        @BindView(R.id.suggested)
        SuggestedListBandView suggestedList;

    }

    static class HolderTablet {
        @BindView(R.id.movie_scrollview)
        LockableScrollView scrollView;

        MovieHeader header;
        HeaderLoader headerController;

        /**
         * bindDetails sets this before bindProgram, so the first header refresh already wires the
         * watchlist button.
         */
        WatchlistButtonListener.ProgramProvider detailsProvider;
        BaseProgram program;

        private void setDetailsProvider(WatchlistButtonListener.ProgramProvider detailsProvider) {
            this.detailsProvider = detailsProvider;
        }

        /**
         * Does nothing until onCreate has set headerController; updateUserGuid has the same guard.
         */
        private void updateVideoProgress(int videoProgress, UserListItemService service, Context context) {
            if (headerController != null) {
                headerController.updateVideoProgress(videoProgress);
                refreshHeader(service, context);
            }
        }

        private void updateUserGuid(UserListItemService userListItemService, String guid) {
            if (headerController != null) {
                headerController.onNetworkEvent(userListItemService, guid);
            }
        }

        /**
         * Keeps the program so that later refreshes, such as those from updateVideoProgress, can
         * reload the header.
         */
        private void bindProgram(BaseProgram program, UserListItemService service, Context context) {
            this.program = program;
            refreshHeader(service, context);
        }

        /**
         * Does nothing until controller, program and service are all present, so calls before
         * bindProgram are no-ops. Each refresh reinstalls the watchlist listener and reads the
         * added state from the provider's current data.
         */
        private void refreshHeader(UserListItemService service, Context context) {
            if (headerController != null && program != null && service != null) {
                headerController.onProgramLoaded(program);
                updateUserGuid(service, program.getGuid());
                if (detailsProvider != null) {
                    headerController.getHeader().setOnWatchAddRemoveBtnClickedListener(new WatchlistButtonListener(headerController.getHeader(), detailsProvider, context));
                    headerController.getHeader().setAddedToWatchlist(detailsProvider.getProgram().isEnabled());
                }
            }
        }
    }


    /**
     * GTM labels for the phone suggested band: the action is the parent layout passed in, and the
     * label is always the fixed text.
     */
    private AbstractBandView.GtmEventProvider gtmAdapter = new AbstractBandView.GtmEventProvider() {
        @Override
        public String getEventAction(String componentName, String headerTitle, String parentLayout, String pageTitle) {
            return parentLayout;
        }

        @Override
        public String getEventLabel(String componentName, String headerTitle, String parentLayout, String pageTitle) {
            return "Suggested Movies";
        }
    };


    /**
     * Overridable factory; subclasses may return a subtype, and the casts elsewhere in this class
     * still hold.
     */
    protected MovieDetailsState createMovieDetails(String program, String guid) {
        return new MovieDetailsState(program, guid);
    }

    @Override
    protected void loadHeaderProgress() {
        if (isTablet2) {
            // The program data's getText() is used as the guid for the user-list lookup. Tablets
            // go through the HeaderLoader, phones through the header view's own loader.
            if (holderTablet != null) holderTablet.updateUserGuid(networkServiceLLazy.get(), getProgramData().getText());
        } else {
            if (!isTablet2)
                holder.mCustomHeaderView.loadVideoProgress(networkServiceLLazy.get(), getProgramData().getText());
        }
    }

    @Override protected int getCastStartPosition() {
        try {
            // Only the phone header is consulted. Progress is parsed from its string form, and a
            // missing header or any failure while reading or parsing yields 0.
            if( holder != null && holder.mCustomHeaderView != null){
                 int videoOffsetTime = Integer.parseInt(String.valueOf(holder.mCustomHeaderView.getVideoProgress()));
                return videoOffsetTime;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override public String getPageName() {
        return appContext.getResources().getString(R.string.page_movie_detail);
    }

    @Override
    protected Observable<MovieDetailsState> buildProgramObservable(BaseProgram program) {
        // Nothing more is fetched: the state already held by the base class is emitted once, cast
        // to MovieDetailsState.
        return Observable.just((MovieDetailsState) getProgramData());
    }

    // Suggests other movies sharing the program's first genre tag, excluding the program itself.
    @Override
    protected Observable<List<Movie>> fetchRelatedPrograms(final BaseProgram program) {
        return Observable.create(new Observable.OnSubscribe<List<Movie>>() {
            @Override
            public void call(Subscriber subscriber) {
                loadMovies(subscriber);
            }

            public void loadMovies(final Subscriber<? super List<Movie>> subscriber) {
                // The filter key comes from the config's genre filter with a null menu page. For a
                // program whose first genre tag is X, the map becomes {key: X, byExcludeId:
                // program id}.
                String key = AppConfig.getInstance().getGenreFilter((SideMenuElement.MenuPage) null).getParamKey();
                String value = program.getFirstGenreTag();
                HashMap<String, String> filters = new HashMap<String, String>();
                filters.put(key, value);
                filters.put("byExcludeId", program.getId());
                // Searches the all-movies feed. The outcome reaches the subscriber either as one
                // onNext followed by onCompleted, or as one onError.
                ThePlatformRepository.getInstance()
                        .getSuperProgram((AppConfig.getInstance().getThePlatformConfig().getAllMovies()),
                                filters,
                                new ResponseHandler<SuperProgram>() {
                                    @Override
                                    public void execute(SuperProgram data) {
                                        handleSuperProgram(data);
                                    }

                                    public void handleSuperProgram(SuperProgram superProgram) {
                                        List<Movie> programs = (List<Movie>)superProgram.getPrograms();
                                        // A null or empty result is reported as an error rather
                                        // than as an empty list, so this path never hands
                                        // showProgramList an empty suggestion list.
                                        if (programs == null || programs.isEmpty()) {
                                            subscriber.onError(new ProgramDetailException("no movies suggestion programs"));
                                        } else {
                                            subscriber.onNext(programs);
                                            subscriber.onCompleted();
                                        }
                                    }
                                },
                                new ResponseHandler<ThePlatformException>() {
                                    @Override
                                    public void execute(ThePlatformException data) {
                                        handleError(data);
                                    }

                                    public void handleError(ThePlatformException data) {
                                        // Uses the same message as the empty case, with the
                                        // platform exception kept as the cause so the two cases
                                        // can be told apart.
                                        subscriber.onError(new ProgramDetailException("no movies suggestion programs", data));
                                    }
                                });
            }
        });
    }


    protected void bindDetails(final MovieDetailsState state) {
        // The provider captures state, so the watchlist button acts on the data given to this
        // call, even after a later rebind.
        WatchlistButtonListener.ProgramProvider detailsProvider = new WatchlistButtonListener.ProgramProvider() {
            @Override
            public ShareData getProgram() {
                return state;
            }
        };

        if (isTablet2) {
            if (holderTablet != null) {
                holderTablet.setDetailsProvider(detailsProvider);
                holderTablet.bindProgram(state.getProgram(), networkServiceLLazy.get(), this);
            }
        } else {
            // On phones, the header is configured directly with the program, translations and user
            // API; the three nulls are passed as given.
            holder.mCustomHeaderView.configure(this, state.getProgram(), translationService.get(), null, null, null, userApi.get(),isTablet2);
            holder.mCustomHeaderView.setOnWatchAddRemoveBtnClickedListener(new WatchlistButtonListener(holder.mCustomHeaderView, detailsProvider, this));
            holder.mCustomHeaderView.setAddedToWatchlist(state.isEnabled());
        }

        if (firstBind) {
            loadHeaderProgress();
            firstBind = false;
        }
    }

    @Override protected void showProgramList(List programs) {
        if (isTablet2) {
            // Needs suggestedAdapter from the tablet branch of onCreate. The phone branch titles
            // the band and then fills it.
            suggestedAdapter.setItems(programs);
        } else {
            holder.suggestedList.setTitle(getTranslatedString(R.string.txt_similar_movies));
            holder.suggestedList.setData(programs);
        }
    }

    @Override protected void hideOverlays() {
        if (isTablet2) {
            // Returns the tablet page to the top; phones do nothing.
            holderTablet.scrollView.scrollTo(0, 0);
        }
    }

    @Override protected void onEnlarged() {
        if (isTablet2) {
            // Locks scrolling and hides the bar while the player is enlarged; onMinimized reverses
            // both.
            holderTablet.scrollView.setScrollingEnabled(false);
            holderTablet.scrollView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override protected void onMinimized() {
        if (isTablet2) {
            // Scrolling stays locked while the player fragment is still fullscreen.
            if (getPlayerFragment() != null && getPlayerFragment().isFullScreen()) return;

            holderTablet.scrollView.setScrollingEnabled(true);
            holderTablet.scrollView.setVerticalScrollBarEnabled(true);
        }
    }

    @Override
    protected void onPlaybackUnavailable() {
        // Acts only when the phone header view exists.
        if (holder != null && holder.mCustomHeaderView !=null){
            holder.mCustomHeaderView.resumeCastOverlay();
        }
    }


    @Override
    public void onRefresh() {
        // Plays right away when both a header and a current program exist; otherwise it sets
        // needsRefresh instead.
        if(holder.mCustomHeaderView !=null && getCurrentProgram() != null) {
            playProgram(this.holder.mCustomHeaderView, getCurrentProgram(), "Movies", false);
        }else {
            this.needsRefresh = true;
        }
    }

    @Override protected void onDestroy() {
        // Calls onMinimized first, so tablet scrolling is re-enabled unless the player fragment is
        // still fullscreen.
        onMinimized();
        super.onDestroy();
    }

    @Override protected String getAnalyticsScreenName() {
        return "Movies | Details";
    }

    @Override protected String getAnalyticsCategory() {
        return "Movies Details";
    }

    private OnProgramItemListener programItemListener = new OnProgramItemListener() {
        // Menu items that report they did not handle the click themselves fall back to a user-list
        // action, whose subscription is tracked through addSubscription.
        @Override public void onMenuItemSelected(BaseProgram program, OptionMenuItem item) {
            boolean internalMethod = item.onOptionMenuItemClicked(MovieDetailsActivity.this, program);
            if (!internalMethod) {
                addSubscription(item.getUserListItemActionSubscription(leftContentRightListLayout, networkServiceLLazy.get(), networkServiceHLazy.get(), program));
            }
        }
        @Override public void onProgramClicked(View view, BaseProgram program) {
            // Each click is recorded in GTM as a suggestion before that program's details open.
            GtmUtils.trackSuggested(program);
            ProgramActions.openDetails(view, program);
        }
    };

    @Override protected int getContentLayoutResId() {
        return R.layout.activity_movie_details;
    }

    @Override
    protected void onLoadError(Throwable error) {}

}
