/*
 * Runs a keyword search by querying series, movies and linear programs one after another, then
 * shows the results in a tabbed pager, or falls back to a top-results list when nothing matches.
 * initNetworkHelper queues three SearchQuery steps, and loadNext takes one at a time; each fetch
 * hands its JSON to a background task, which parses it into a shared list field and calls loadNext
 * again, so the requests run strictly in order. When the queue runs dry, updateUi runs on the main
 * thread and either inflates the pager, refreshes its pages or requests top results. The static
 * SearchQuery.ready flag, cleared by loadNext and set by handleTopResults, marks that top results
 * are shown instead of matches.
 */
package tv.accedo.astro.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import dagger.Lazy;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tribe.mytribe.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.adapter.SearchResultViewPagerAdapter;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.network.responses.ProfileResponse;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.search.query.SearchQuery;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Fragment that displays contents of search result
 */

public class SearchFragment extends BaseFragment {

    /**
     * Set from outside by SearchFragmentInjector as a dagger Lazy, so the provider is only created
     * on the first get().
     */
    public Lazy<LocalizedStringProvider> serviceProvider;
    /**
     * Read from the SEARCHWORD argument in initNetworkHelper; each SearchQuery encodes it for its
     * request, and fetchProfiles strips its spaces.
     */
    protected String searchWord;
    /**
     * The three result lists are replaced wholesale on a worker thread when each response is
     * parsed, and a null parse is turned into an empty list, so the empty checks and
     * getResultCount see a list once a step has finished.
     */
    protected ThePlatformList<Series> seriesList;
    protected ThePlatformList<Movie> movieList;
    protected ThePlatformList<EntertainmentProgram> programList;

    /**
     * Read here only by isPaginationEmpty, which treats null as empty.
     */
    protected PaginationResponse pagination;
    /**
     * Set by handleProfileResponse, with an empty ProfileResponse standing in when the response is
     * null.
     */
    protected ProfileResponse profile;
    /**
     * Created in initNetworkHelper before the first request is sent, so every parse handler finds
     * it set.
     */
    protected Gson gson;

    /**
     * Made visible by showLoading while top results load, and hidden at the start of every
     * updateUi.
     */
    @BindView(R.id.loading_bar)
    View mLoadingBar;

    /**
     * The result layout is inflated into this holder; updateUi uses its child count to choose
     * between first inflation and refreshing the existing pager.
     */
    @BindView(R.id.search_result_holder)
    LinearLayout mSearchResultHolder;

    private ViewPager viewPager;
    private LinearLayout filterHeader;
    private ViewGroup filterOptionsHolder;
    /**
     * FIFO of search steps consumed by loadNext; cleared in onDestroyView so a response arriving
     * after the view is gone finds no further step to start.
     */
    private Queue<SearchQuery> pendingSteps;
    private SearchResultViewPagerAdapter pagerAdapter;

    /**
     * Only its emptiness is read here, as one of the conditions in updateUi.
     */
    final List<BaseProgram> basePrograms = new ArrayList<>();

    /**
     * Stores the keyword under the SEARCHWORD argument; initNetworkHelper and inflateResultView
     * read it back through getArguments(), which is null for a fragment built without this
     * factory.
     */
    public static SearchFragment newInstance(String string) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCHWORD", string);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Starts the search chain: the queued step types 0, 1 and 2 map to fetchSeries, fetchMovies
     * and fetchPrograms in loadNext, so the queue order fixes the request order, and a single
     * loadNext call drives all three because each response handler calls it again. The keyword is
     * also sent to analytics as both event label and product id.
     */
    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);
        searchWord = getArguments().getString("SEARCHWORD");
        gson = GsonProvider.createGson();

        enqueue(new SearchQuery(0));
        enqueue(new SearchQuery(1));
        enqueue(new SearchQuery(2));

        loadNext(false);

        GtmEvent.builder()
                .userAction()
                .eventCategory("Search")
                .eventAction("Search Results")
                .eventLabel(getArguments().getString("SEARCHWORD"))
                .productId(getArguments().getString("SEARCHWORD"))
                .send();
    }

    @Override
    public String getDomain() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Search | Results", "Search");

    }

    /**
     * Returns the total number of search results for this keyword,
     * or 0 while top results are shown instead.
     */
    public int getResultCount() {
        // Creates empty lists for any search not yet answered so the sum below cannot hit null; as
        // a result the three getters return non-null lists after the first call. Example: 3
        // series, 5 movies and 0 programs give 8, but 0 whenever SearchQuery.ready is true.
        if (movieList == null) {
            movieList = new ThePlatformList<Movie>();
        }
        if (seriesList == null) {
            seriesList = new ThePlatformList<Series>();
        }

        if (programList == null) {
            programList = new ThePlatformList<EntertainmentProgram>();
        }

        return SearchQuery.ready ? 0 : (seriesList.getTotalResults() + movieList.getTotalResults() + programList.getTotalResults());
    }

    /**
     * Reached from loadNext for step type 4; its body is empty.
     */
    public void finishLoading() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search;
    }

    public ThePlatformList<Series> getSeriesList() {
        return seriesList;
    }

    public ThePlatformList<Movie> getMovieList() {
        return movieList;
    }

    public ThePlatformList<EntertainmentProgram> getProgramList() {
        return programList;
    }

    /**
     * A list counts as empty if it is null, its entry count is 0, or its entries are null or
     * empty; for instance an entry count of 5 with an empty entries list still counts as empty.
     */
    public boolean isSeriesEmpty() {
        return (seriesList == null || seriesList.getEntryCount() == 0 || seriesList.getEntries() == null || seriesList.getEntries().size() == 0);
    }

    public boolean isMovieEmpty() {
        return (movieList == null || movieList.getEntryCount() == 0 || movieList.getEntries() == null || movieList.getEntries().size() == 0);
    }

    public boolean isProgramEmpty() {
        return (programList == null || programList.getEntryCount() == 0 || programList.getEntries() == null || programList.getEntries().size() == 0);
    }

    public boolean isPaginationEmpty() {
        return (pagination == null || pagination.getList() == null || pagination.getList().size() == 0);
    }

    /**
     * Creates the queue on first use, so loadNext depends on at least one enqueue having run
     * before it polls.
     */
    private void enqueue(SearchQuery searchQuery) {
        if (pendingSteps == null) {
            pendingSteps = new LinkedList<>();
        }
        pendingSteps.offer(searchQuery);
    }

    /**
     * Takes the next step and dispatches on its type; loadMore is passed through to the fetch
     * methods unchanged. With no activity it returns without polling, which ends the chain and
     * leaves the remaining steps queued. A type outside 0 to 4 also ends the chain, because no
     * branch starts another request.
     */
    protected void loadNext(final boolean loadMore) {
        if (getActivity() == null) return;
        // Cleared before every step so that only a completed top-results load, which sets it to
        // true, marks the display as a fallback.
        SearchQuery.ready = false;
        final SearchQuery step = pendingSteps.poll();
        if (step == null) {
            // After the first step, loadNext runs on an AsyncTask worker thread, so the final UI
            // update is posted to the main thread, where updateUi asserts it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        } else if (step.type == 0) {
            fetchSeries(step, loadMore);
        } else if (step.type == 1) {
            fetchMovies(step, loadMore);
        } else if (step.type == 2) {
            fetchPrograms(step, loadMore);
        } else if (step.type == 3) {
            fetchProfiles(loadMore);
        } else if (step.type == 4) {
            finishLoading();
        }
    }

    private void fetchSeries(SearchQuery searchQuery, final boolean loadMore) {

        // The callback only hands the response to AsyncTask.execute, so parsing happens on a
        // background executor; handleSeriesResponse enforces this with assertWorkerThread.
        ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {

                @Override
                public void execute(JsonObject response) {
                    handleResponse(response);
                }
                public void handleResponse(final JsonObject object) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleSeriesResponse(object, loadMore);
                        }
                    });
                }
            };



        // The step encodes the keyword for the query, and buildQueryParams adds the count flag and
        // the first-page range.
        ThePlatformRepository.getInstance().searchTvShows(searchQuery.encodeQuery(searchWord), buildQueryParams(), handler);
    }

    private void handleSeriesResponse(JsonObject jsonObject, boolean loadMore) {
        assertWorkerThread();

        // Gson returns null for a null response, and the fallback below turns that into an empty
        // list so the chain continues instead of stopping.
        seriesList = gson.fromJson(jsonObject, GsonProvider.seriesListType());
        if (seriesList == null) {
            seriesList = new ThePlatformList<Series>();
        }
        loadNext(loadMore);
    }

    private void fetchMovies(SearchQuery step, final boolean loadMore) {
        // Same pattern as fetchSeries: parse off the callback thread, then continue the chain from
        // the worker thread.
        ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {

                @Override
                public void execute(JsonObject response) {
                    handleResponse(response);
                }

                public void handleResponse(final JsonObject object) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleMoviesResponse(object, loadMore);
                        }
                    });
                }
            };



        ThePlatformRepository.getInstance().searchMovies(step.encodeQuery(searchWord), buildQueryParams(), handler);
    }

    private void handleMoviesResponse(JsonObject response, boolean loadMore) {
        assertWorkerThread();
        // A null parse is replaced by an empty list, and then the next queued step starts.
        movieList = gson.fromJson(response, GsonProvider.movieListType());
        if (movieList == null) {
            movieList = new ThePlatformList<Movie>();
        }
        loadNext(loadMore);
    }

    private void fetchPrograms(SearchQuery step, final boolean loadMore) {
        ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {

                @Override
                public void execute(JsonObject response) {
                    handleResponse(response);
                }

                public void handleResponse(final JsonObject object) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleProgramsResponse(object, loadMore);
                        }
                    });
                }
            };



        // Unlike buildQueryParams, this request also filters by the current time in epoch
        // milliseconds as the listing time and asks for listing availability.
        Map<String, String> params = new HashMap<>();
        params.put("byListingTime", String.valueOf(System.currentTimeMillis()));
        params.put("byRequiredAvailability", "listing");
        params.put("count", String.valueOf(true));
        try {
            // The range is "1-" plus the page size, URL-encoded; with a page size of 20 it is
            // "1-20", which encoding leaves unchanged because digits and '-' are not escaped.
            params.put("range", URLEncoder.encode("1" + "-" + AppUtils.getPageSize(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the range parameter would simply be absent.
            e.printStackTrace();
        }
        ThePlatformRepository.getInstance().searchLinears(step.encodeQuery(searchWord), params, handler);
    }

    private void handleProgramsResponse(JsonObject response, boolean loadMore) {
        assertWorkerThread();

        // A null parse becomes an empty list; after this the queue is empty in the default chain,
        // so loadNext posts updateUi.
        programList = gson.fromJson(response, GsonProvider.entertainmentListType());
        if (programList == null) {
            programList = new ThePlatformList<EntertainmentProgram>();
        }
        loadNext(loadMore);
    }

    public void fetchProfiles(final boolean loadMore) {
        ResponseHandler<ProfileResponse> handler = new ResponseHandler<ProfileResponse>() {

                @Override
                public void execute(ProfileResponse response) {
                    handleResponse(response);
                }

                public void handleResponse(final ProfileResponse object) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleProfileResponse(object, loadMore);
                        }
                    });
                }
            };



        // Spaces are removed from the keyword, e.g. "john doe" becomes "johndoe"; when loadMore is
        // true no keyword is sent.
        String keyword = loadMore ? null : searchWord.replace(" ", "");
        ProfileRepository.getInstance().fetchProfiles(keyword, 1, 20, handler, false);
    }

    private void handleProfileResponse(ProfileResponse response, boolean loadMore) {
        // A null response is replaced by an empty ProfileResponse, so later readers of profile
        // never see null after this step.
        profile = response != null ? response : new ProfileResponse();
        loadNext(false);
    }

    /**
     * Requests the list shown in place of matches; reached only through showLoading when every
     * result list is empty.
     */
    private void fetchTopResults() {
        ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {

            @Override
            public void execute(JsonObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleTopResults(object);
                    }
                });
            }
        };


        ThePlatformRepository.getInstance().loadEmptySearch(handler);
    }

    private void handleTopResults(JsonObject response) {
        this.assertWorkerThread();
        // Set before the activity check, so the flag is on even if the fragment is detached. This
        // is what stops a loop: updateUi only calls showLoading while ready is false, so after top
        // results arrive an empty outcome stays empty instead of fetching again.
        SearchQuery.ready = true;

        if (getActivity() == null) return;
        if (response != null) {
            // TypeToken keeps the generic ThePlatformList<Movie> type for Gson; the top results
            // overwrite movieList, so the display code shows them through the movie list.
            Type type = new TypeToken<ThePlatformList<Movie>>() {}.getType();
            this.movieList = gson.fromJson(response, type);
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }

    }

    /**
     * Decides what to show once loading ends. With an empty holder: if every list and basePrograms
     * are empty, it starts the top-results fallback only when not already showing it and the
     * network is up, otherwise it inflates the result view. With a non-empty holder, the pager
     * already exists and its adapter just refreshes its pages.
     */
    private void updateUi() {

        if(getActivity() != null && getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).clearSearchFocus();
        }

        assertMainThread();
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.INVISIBLE);
        }
        // The holder is null after the view binding is unbound, so a response that lands after the
        // view is destroyed changes nothing.
        if (mSearchResultHolder == null) {
            return;
        }
        if (mSearchResultHolder.getChildCount() == 0) {
            if (isMovieEmpty() && isSeriesEmpty() && isProgramEmpty() && isPaginationEmpty() && basePrograms.isEmpty()) {
                if (!SearchQuery.ready && AuthRepository.getInstance().isNetworkAvailable()) {
                    showLoading();
                }
            } else {
                inflateResultView();
            }
        } else {
            if(viewPager != null && viewPager.getAdapter() != null) {
                ((SearchResultViewPagerAdapter) viewPager.getAdapter()).refreshPages();
            }
        }
    }

    /**
     * Removes the page listeners, which hold references to views of the destroyed layout, and
     * clears the queue so no further step starts.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }

        if(pendingSteps != null) {
            pendingSteps.clear();
        }
    }

    /**
     * Shows the loading bar while fetchTopResults runs; handleTopResults ends in updateUi, which
     * hides it again.
     */
    private void showLoading() {
        mLoadingBar.setVisibility(View.VISIBLE);
        fetchTopResults();
    }

    /**
     * construct the view for the results
     */
    protected void inflateResultView() {
        // The layout is attached to the holder, so from now on its child count is non-zero and
        // updateUi refreshes pages instead of inflating again.
        if(getActivity() != null) {
            getActivity().getLayoutInflater().inflate(R.layout.search_result, mSearchResultHolder, true);
        }
        viewPager = (ViewPager) mSearchResultHolder.findViewById(R.id.search_result_viewpager);

        TabLayout tabLayout = (TabLayout) mSearchResultHolder.findViewById(R.id.tabs);
        tabLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The adapter is created once per fragment instance and keeps reading this fragment's
        // lists through the getters.
        if(pagerAdapter == null) {
            pagerAdapter = new SearchResultViewPagerAdapter(this, isTablet, getArguments().getString("SEARCHWORD"));
            this.viewPager.setAdapter(pagerAdapter);
        }

        // On each page change the listener hides the filter views, reports the selected tab to
        // analytics and adjusts the top padding.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                filterHeader.setVisibility(View.GONE);
                filterOptionsHolder.setVisibility(View.GONE);
                GtmEvent.EventBuilder eventBuilder = GtmEvent.builder()
                        .userAction();
                // Page 0 is the People tab when the adapter puts people first, and the Video tab
                // otherwise, so the reported name follows the adapter's order rather than the
                // position alone.
                if(((SearchResultViewPagerAdapter)viewPager.getAdapter()).isPeopleFirst()) {
                    eventBuilder.eventAction(position == 0? "People Tab" : "Video Tab");
                    eventBuilder.eventLabel(position == 0? "People Tab" : "Video Tab");
                } else {
                    eventBuilder.eventAction(position == 0? "Video Tab" : "People Tab");
                    eventBuilder.eventLabel(position == 0? "Video Tab" : "People Tab");
                }
                eventBuilder.send();

                // Every page but the first gets top padding taken from the
                // search_pager_padding_top dimension; the first page has none.
                if(position != 0) {
                    viewPager.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.search_pager_padding_top), 0, 0);
                } else {
                    viewPager.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(this.viewPager);

        // These fields are assigned after the listener is registered; they are set by the time a
        // page change can fire, since that needs a later user or pager action.
        filterHeader = (LinearLayout) mSearchResultHolder.findViewById(R.id.filter_header);
        filterOptionsHolder = (ViewGroup) mSearchResultHolder.findViewById(R.id.filter_options_holder);

        filterHeader.setVisibility(View.GONE);

    }


    /**
     * Compares the current thread's Looper with the main Looper and throws IllegalStateException
     * on a mismatch, which makes the threading rule of each handler fail loudly.
     */
    protected void assertMainThread() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Current task must be invoked from the main thread.");
        }
    }

    /**
     * The reverse check, used by the parse handlers so JSON parsing never runs on the main thread.
     */
    protected void assertWorkerThread() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Current task must be invoked from a worker thread.");
        }
    }

    /**
     * Builds the series and movie query parameters: count set to "true" and range "1-" plus the
     * page size, e.g. "1-20".
     */
    private Map<String, String> buildQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(true));
        try {
            params.put("range", URLEncoder.encode("1" + "-" + AppUtils.getPageSize(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Always returns 0.
     */
    public int getInitialTab() {
        return 0;
    }
}
