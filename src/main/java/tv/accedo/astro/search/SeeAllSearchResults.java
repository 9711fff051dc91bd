/*
 * Shows the full list of one search-result category (series, movies, channels or playlists) in a
 * dialog, with optional language, genre and content filters. setup must be called before the view
 * is created, because the section type it stores picks the query type, the title and the filters.
 * After the view is built, filter options are read from AppConfig on a worker thread while
 * fetchResults enqueues a SearchQuery and processNextQuery runs it. Each fetch handler parses its
 * response on a worker thread and calls processNextQuery again, which builds the adapter on the UI
 * thread once the queue is empty. Scrolling to the end then requests the next range with the query
 * saved in currentQuery and appends it to the shared result lists.
 */
package tv.accedo.astro.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tribe.mytribe.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Provider;

import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.decoration.BottomSpacingItemDecoration;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.appgrid.Filter;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.recyclerlisteners.EndlessScrollListener;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.onboarding.RegisterDialogFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.search.query.SearchQuery;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * isTablet and mediaRouteButton are not declared here and come from RegisterDialogFragment. On
 * tablets the header shows a close button and the filters open on load; on mobile it shows a back
 * button and a collapsible filter header.
 */
public class SeeAllSearchResults extends RegisterDialogFragment {
    @BindView(R.id.program_list)
    RecyclerView programListView;
    @BindView(R.id.textView)
    CustomTextView title;
    @BindView(R.id.loading_bar)
    View mLoadingBar;
    @BindView(R.id.closeButton)
    ImageView closeButton;
    @BindView(R.id.backButton)
    ImageView backButton;
    @BindView(R.id.filter_header)
    LinearLayout mFilterHeader;
    @BindView(R.id.filter_header_text)
    CustomTextView mFilterHeaderTxt;
    @BindView(R.id.filter_header_arrow)
    ImageView mFilterHeaderArrow;
    @BindView(R.id.filter_header_container)
    LinearLayout filterHeaderContainer;
    @BindView(R.id.filter_options_holder)
    ViewGroup mFilterOptionsHolder;
    @BindView(R.id.no_result_in_category)
    CustomTextView noResultInCategory;
    /**
     * Section type passed to setup: 1 series, 2 movies and 3 playlists pick their titles, and any
     * other value gets the channel title. It is also handed to SearchResultsAdapter.
     */
    private int sectionType;
    private Fragment parentFragment;
    /**
     * Count shown in parentheses after the title; it is set only by setup and never updated from
     * responses.
     */
    private int totalCount;
    private SearchResultsAdapter adapter;
    private String searchTerm;
    private String extraTerm;
    private Spinner languageSpinner, genreSpinner, contentSpinner;
    /**
     * Playlist results; this starts as an empty list, so the emptiness checks in setupAdapter hold
     * before any playlist response arrives.
     */
    private List<PlayListItem> playlistItems = new ArrayList<>();

    /**
     * Translated labels for the language and genre spinners, in the same order as languageFilters
     * and genreFilters. An empty array hides the matching spinner.
     */
    private String[] languageOptions = new String[0];
    private String[] genreOptions = new String[0];
    /**
     * Spinner positions the user has picked. -1 means nothing is picked, and the parameter
     * builders then add no filter for it, except that a genre of -1 sends extraTerm alone as the
     * genre value.
     */
    private int selectedLanguage = -1;
    private int selectedGenre = -1;
    private int selectedContent = -1;
    /**
     * Enabled filter values from config, in the same order as the option arrays, so a spinner
     * position indexes straight into them.
     */
    private List<Filter.FilterValue> languageFilters, genreFilters;
    /**
     * FIFO of pending queries. enqueueQuery creates it on first use and processNextQuery drains it
     * one query at a time.
     */
    private Queue<SearchQuery> searchQueue;
    /**
     * Last query sent by a fetch method; the load-more methods reuse it so that later pages keep
     * the same filters.
     */
    private SearchQuery currentQuery;
    /**
     * Playlist paging state from the first playlist response; loadMorePlaylists appends new pages
     * into its list.
     */
    private PaginationResponse paginationResponse;
    private EndlessScrollListener scrollListener;

    private Gson gson;
    /**
     * Last loaded playlist page. It starts at 1 because fetchPlaylists always asks for page 1.
     */
    private int currentPage = 1;
    /**
     * Result lists, one per content kind. Fetch handlers replace them with parsed responses and
     * load-more handlers append to their entries. Their entry counts set the range of the next
     * request.
     */
    private ThePlatformList<Movie> movies = new ThePlatformList<>();
    private ThePlatformList<Series> series = new ThePlatformList<>();
    private ThePlatformList<EntertainmentProgram> entertainment = new ThePlatformList<>();
    //Query type: 0 series, 1 movies, 2 linear, 4 playlists
    private int resultType;
    /**
     * Never assigned in this class and used only after the inject call in onCreateView, so every
     * translated label depends on that call having run.
     */
    public Provider<LocalizedStringProvider> stringProvider;

    /**
     * Creates the fragment with no arguments; setup must be called before it is shown.
     */
    public static SeeAllSearchResults newInstance() {
        SeeAllSearchResults seeAllSearchResults = new SeeAllSearchResults();
        return seeAllSearchResults;
    }

    /**
     * Stores the search context and maps sectionType to resultType: section 1 gives 0, 2 gives 1,
     * 3 gives 4 and 4 gives 2. Any other section leaves resultType at its default of 0.
     */
    public void setup(Fragment fragment, int sectionType, String searchTerm, String extraTerm, int totalCount) {
        this.parentFragment = fragment;
        this.sectionType = sectionType;
        this.searchTerm = searchTerm;
        this.extraTerm = extraTerm;
        this.totalCount = totalCount;

        //Map the section type to the query type
        switch (sectionType) {
            case 1:
                resultType = 0;
                break;
            case 2:
                resultType = 1;
                break;
            case 3:
                resultType = 4;
                break;
            case 4:
                resultType = 2;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_results, container, false);
        // Views are bound first so that the @BindView fields can be used. The injected
        // stringProvider and gson must be ready before onViewCreated starts fetching and titling.
        ButterKnife.bind(this, view);
        //Inject the dependencies into this class.
        BaseApplication.getInstance().getComponent().inject(this);
        gson = GsonProvider.createGson();

        // Assigns the inherited cast button field from this layout.
        mediaRouteButton = (MediaRouteButton) view.findViewById(R.id.button_chromecast);

        return view;
    }

    /**
     * Called on first display and again at the end of every query chain. The label is picked from
     * sectionType and the count appended; for example, a translated label "Movies" with totalCount
     * 12 shows "Movies (12)".
     */
    private void updateTitle() {
        String title = "";
        switch (sectionType) {
            case 1:
                title = formatTitle(R.string.page_tvshows);
                break;
            case 2:
                title = formatTitle(R.string.page_movies);
                break;
            case 3:
                title = formatTitle(R.string.txtPlaylistSectionTitle);
                break;
            default:
                title = formatTitle(R.string.page_channel);
                break;
        }
        this.title.setText(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard hidden and applies the dialog background drawable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mobile_dialog_bg));

        //Remove filter options for playlist search result list
        if (4 == resultType) {
            filterHeaderContainer.setVisibility(View.GONE);
        } else {

            //Load filter options and setup them in background thread
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread, as loadFilterOptions requires. If both option
                    // arrays end up empty, any spinners that have already been set up are hidden
                    // on the UI thread.
                    loadFilterOptions();
                    // getActivity is checked because the fragment may already be detached when
                    // config loading ends.
                    if (languageOptions.length == 0 && genreOptions.length == 0 && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (languageSpinner != null)
                                    languageSpinner.setVisibility(View.GONE);
                                if (genreSpinner != null)
                                    genreSpinner.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            });
        }

        //Setup header
        updateTitle();
        // Tablet: the back button goes, the title margins are cleared and the collapsible header
        // is hidden, since loadGenreOptions opens the filters anyway. Mobile: the close button
        // goes and the whole header toggles the filter panel, so the text alone is not clickable.
        if (isTablet) {
            backButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(0, 0, 0, 0);
            mFilterHeader.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            mFilterHeaderTxt.setClickable(false);
            mFilterHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterOptions();
                }
            });
        }

        //Start fetching the search result
        fetchResults();
    }

    @OnClick(R.id.backButton)
    public void backButton() {
        dismiss();
    }

    @OnClick(R.id.closeButton)
    public void closeButton() {
        dismiss();
    }

    /**
     * Looks up the resource string, passes it through the translation provider and appends the
     * count; for example, a label "TV Shows" with totalCount 5 gives "TV Shows (5)".
     */
    private String formatTitle(int id) {
        String sectionTitle = stringProvider.get().translate(getResources().getString(id));
        return sectionTitle + " (" + totalCount + ")";
    }

    private void loadFilterOptions() {
        // Calling this on the main thread throws IllegalStateException. AsyncTask.execute in
        // onViewCreated keeps it on a worker thread.
        ensureWorkerThread();

        //Load language filters from config.
        if (languageFilters == null) {
            languageFilters = new ArrayList<>();
        }
        Filter languageFilter = AppConfig.getInstance().getLanguageFilter();
        if (languageFilter != null) {
            // Disabled values are skipped, so each index in languageFilters belongs to an enabled
            // value and matches a spinner position.
            for (Filter.FilterValue filterValue : languageFilter.getValues()) {
                if (!filterValue.isEnable()) {
                    continue;
                }
                languageFilters.add(filterValue);
            }
        }

        // A single value with an empty query offers no real choice, so no options are built and
        // the spinner stays hidden. For example, one value whose query is "" gives a
        // languageOptions of length 0, while two values give two translated labels.
        if (languageFilters.size() == 1 && languageFilters.get(0).getQuery().isEmpty()) {
            languageOptions = new String[0];
        } else {
            languageOptions = new String[languageFilters.size()];
            for (int i = 0; i < languageFilters.size(); i++) {
                languageOptions[i] = stringProvider.get().translate(languageFilters.get(i).getTitleId());
            }
        }

        //Load genre filter options from config
        loadGenreOptions();
    }

    /**
     * Series results (resultType 0) use the TV-show genre config and every other type uses the
     * movie config. The same single-empty-query rule as for languages applies. On tablets the
     * panel is opened on the UI thread only after both option arrays are filled, so the spinners
     * get the loaded labels.
     */
    private void loadGenreOptions() {
        genreFilters = new ArrayList<>();
        Filter genreFilter;
        if (resultType == 0) {
            genreFilter = AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.TVSHOW);
        } else {
            genreFilter = AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.MOVIES);
        }

        if (genreFilter != null) {
            for (Filter.FilterValue filterValue : genreFilter.getValues()) {
                if (!filterValue.isEnable()) {
                    continue;
                }
                genreFilters.add(filterValue);
            }
        }

        if (genreFilters.size() == 1 && genreFilters.get(0).getQuery().isEmpty()) {
            genreOptions = new String[0];
        } else {
            genreOptions = new String[genreFilters.size()];
            for (int i = 0; i < genreFilters.size(); i++) {
                genreOptions[i] = stringProvider.get().translate(genreFilters.get(i).getTitleId());
            }
        }


        // Returns early if the fragment was detached while the options were loading.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //On Tablet layout show filter options by default
                if (isTablet) {
                    showFilterOptions();
                }
            }
        });
    }

    /**
     * The holder's child count is the open or closed state. When children are present it removes
     * them and turns the arrow back to 0; otherwise it inflates the options layout, wires the
     * spinners and rotates the arrow to -180. The spinner fields always point at the views from
     * the latest inflation.
     */
    private void toggleFilterOptions() {
        if (mFilterOptionsHolder.getChildCount() > 0) {

            //Remove all view children
            mFilterOptionsHolder.removeAllViews();

            //Reset the arrow indicator on Mobile layout
            if (!isTablet) {
                mFilterHeaderArrow.animate().rotation(0).start();
                mFilterHeaderTxt.setText(stringProvider.get().translate(getResources().getString(R.string.btn_filter)));
            }

        } else {

            //Add a view children
            if (getActivity() != null) {
                getActivity().getLayoutInflater().inflate(R.layout.search_filter_options, mFilterOptionsHolder, true);
            }
            setupFilterSpinners();

            //Update the arrow indicator on Mobile layout
            if (!isTablet) {
                mFilterHeaderTxt.setText(stringProvider.get().translate(getResources().getString(R.string.btn_filter)));
                mFilterHeaderArrow.animate().rotation(-180).start();
            }
        }
    }

    /**
     * Inflates the options into the holder and shows it; it is used on tablets, where the filters
     * open on load.
     */
    private void showFilterOptions() {
        if (getActivity() != null) {
            getActivity().getLayoutInflater().inflate(R.layout.search_filter_options, mFilterOptionsHolder, true);
            mFilterOptionsHolder.setVisibility(View.VISIBLE);
            setupFilterSpinners();
        }
    }

    /**
     * The language and genre spinners are configured first and then hidden for linear results
     * (resultType 2), whose queries carry only the content selection. The content spinner is set
     * up for every type.
     */
    private void setupFilterSpinners() {
        setupLanguageSpinner();
        setupGenreSpinner();
        //Linear results have no language or genre filter
        if (2 == resultType) {
            languageSpinner.setVisibility(View.GONE);
            genreSpinner.setVisibility(View.GONE);
        }
        setupContentSpinner();
    }

    /**
     * Fills the spinner from languageOptions and restores the last selection, so reopening the
     * panel keeps the user's choice.
     */
    private void setupLanguageSpinner() {
        languageSpinner = (Spinner) mFilterOptionsHolder.findViewById(R.id.language_filter);
        if (languageOptions.length == 0) {
            languageSpinner.setVisibility(View.GONE);
        } else {
            // The header container is shown whenever language options exist, including when it was
            // hidden earlier.
            filterHeaderContainer.setVisibility(View.VISIBLE);
        }
        languageSpinner.setAdapter(new ArrayAdapter<>(mFilterOptionsHolder.getContext(), R.layout.spinner_text, languageOptions));

        if (languageOptions.length > 0) {
            languageSpinner.setVisibility(View.VISIBLE);
        }
        if (selectedLanguage >= 0) {
            languageSpinner.setSelection(selectedLanguage);
        }

        // The tag guards against the first event: setting an adapter fires onItemSelected once
        // during layout, and that call only flips the tag to true. Later calls are real picks,
        // which store the position, refetch and track the chosen label.
        languageSpinner.setTag(false);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!(Boolean) languageSpinner.getTag()) {
                    languageSpinner.setTag(true);
                } else {
                    selectedLanguage = position;
                    // Clearing comes before fetchResults because the request range is taken from
                    // the current entry count; for example, 20 stale entries would make the new
                    // filter start at range 21-40 instead of 1-20.
                    series.getEntries().clear();
                    movies.getEntries().clear();
                    fetchResults();

                    GtmUtils.trackLanguageFilter(languageOptions[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns early when the inflated layout has no genre spinner.
     */
    private void setupGenreSpinner() {
        genreSpinner = (Spinner) mFilterOptionsHolder.findViewById(R.id.genre_filter);
        if (genreSpinner == null) {
            return;
        }
        if (genreOptions.length == 0) {
            genreSpinner.setVisibility(View.GONE);
        }
        genreSpinner.setAdapter(new ArrayAdapter<>(mFilterOptionsHolder.getContext(), R.layout.spinner_text, genreOptions));

        // A stored position past the end of the current options is clamped to the last one; for
        // example, selectedGenre 7 with 5 options becomes 4. This keeps setSelection and the genre
        // index sent in requests within range.
        if (selectedGenre >= 0) {
            if (selectedGenre >= genreOptions.length) {
                selectedGenre = genreOptions.length - 1;
            }
            genreSpinner.setSelection(selectedGenre);
        }
        // Same first-event guard as the language spinner.
        genreSpinner.setTag(false);
        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!(Boolean) genreSpinner.getTag()) {
                    genreSpinner.setTag(true);
                } else {
                    selectedGenre = position;
                    series.getEntries().clear();
                    movies.getEntries().clear();
                    fetchResults();

                    GtmUtils.trackGenreFilter(genreOptions[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Content labels come from the resource ids in AppConstants.langIds, translated, so the list
     * is the same for every result type. selectedContent indexes this array, and fetchResults
     * resolves the same id for tracking.
     */
    private void setupContentSpinner() {
        contentSpinner = (Spinner) mFilterOptionsHolder.findViewById(R.id.content_filter);
        if (contentSpinner == null) {
            return;
        }

        String[] contentOptions = new String[AppConstants.langIds.length];
        for (int i = 0; i < AppConstants.langIds.length; i++) {
            contentOptions[i] = stringProvider.get().translate(getString(AppConstants.langIds[i]));
        }

        contentSpinner.setTag(false);
        contentSpinner.setAdapter(new ArrayAdapter<>(mFilterOptionsHolder.getContext(), R.layout.spinner_text, contentOptions));
        if (selectedContent >= 0) {
            contentSpinner.setSelection(selectedContent);
        }
        contentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!(Boolean) contentSpinner.getTag()) {
                    contentSpinner.setTag(true);
                } else {
                    // Unlike language and genre picks, this also clears the channel list, because
                    // linear queries are built with the content selection.
                    selectedContent = position;
                    series.getEntries().clear();
                    movies.getEntries().clear();
                    entertainment.getEntries().clear();
                    fetchResults();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contentSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading bar, tracks any content filter, then enqueues one SearchQuery for
     * resultType with the current selections and starts the queue. Linear queries carry only the
     * content selection and playlist queries none. Callers that change a filter clear the relevant
     * lists first, because the range parameter comes from list sizes.
     */
    public void fetchResults() {

        mLoadingBar.setVisibility(View.VISIBLE);

        // -1 means no content filter has been picked yet, so nothing is tracked. Otherwise the
        // label of the chosen entry is sent as the event label.
        if (selectedContent != -1) {
            String selectedContentType = resolveString(AppConstants.langIds[selectedContent]);

            GtmEvent.builder()
                    .userAction()
                    .screenName("Search | Results")
                    .eventCategory("Search")
                    .eventAction("Filter | Content")
                    .eventLabel(selectedContentType)
                    .send();
        }

        //Enqueue search query
        if (resultType == 0) {
            enqueueQuery(new SearchQuery(0, selectedLanguage, selectedGenre, selectedContent));
        } else if (resultType == 1) {
            enqueueQuery(new SearchQuery(1, selectedLanguage, selectedGenre, selectedContent));
        } else if (resultType == 2) {
            enqueueQuery(new SearchQuery(2, selectedContent));
        } else if (resultType == 4) {
            enqueueQuery(new SearchQuery(4));
        }

        processNextQuery();
    }

    /**
     * LinkedList has no capacity limit, so offer always appends and queries run in the order they
     * were enqueued.
     */
    private void enqueueQuery(SearchQuery query) {
        if (searchQueue == null) {
            searchQueue = new LinkedList<>();
        }
        searchQueue.offer(query);
    }

    /**
     * Takes one query and starts its fetch; every response handler calls back here, so queued
     * queries run one after another. An empty queue ends the chain, and the adapter and title are
     * rebuilt through runOnUiThread because this point is reached from worker threads. A detached
     * fragment or a missing queue stops the chain at once.
     */
    private void processNextQuery() {
        if (getActivity() == null || searchQueue == null) {
            return;
        }

        SearchQuery query = searchQueue.poll();

        if (query == null) {
            getActivity().runOnUiThread(() -> {
                setupAdapter();
                updateTitle();
            });
        } else if (query.type == 0) {
            fetchSeries(query);
        } else if (query.type == 1) {
            fetchMovies(query);
        } else if (query.type == 2) {
            fetchLinear(query);
        } else if (query.type == 4) {
            // The playlist fetch takes no query, so currentQuery keeps whatever value it had
            // before.
            fetchPlaylists();
        }
    }

    private void fetchSeries(SearchQuery query) {
        // The handler moves parsing to AsyncTask.execute, since handleSeriesResponse throws on the
        // main thread.
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleSeriesResponse(object);
                    }
                });
            }
        };

        // currentQuery is saved before the parameters are built so that load-more reuses these
        // filters. A null map means buildSeriesParams has already passed an empty object to the
        // handler, so no request is sent and the chain still moves on.
        currentQuery = query;
        Map<String, String> filterMap = buildSeriesParams(handler, query);
        if (filterMap != null) {
            ThePlatformRepository.getInstance().searchTvShows(query.encodeQuery(searchTerm), filterMap, handler);
        }
    }

    /**
     * A null parse leaves the previous list in place; either way the queue moves on.
     */
    private void handleSeriesResponse(JsonObject object) {
        ensureWorkerThread();

        ThePlatformList<Series> seriesList = gson.fromJson(object, GsonProvider.seriesListType());
        if (seriesList != null) {
            series = seriesList;
        }

        processNextQuery();
    }

    /**
     * Same flow as fetchSeries, using the movie parameter builder and handleMovieResponse.
     */
    private void fetchMovies(SearchQuery query) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleMovieResponse(object);
                    }
                });
            }
        };

        currentQuery = query;
        Map<String, String> filterMap = buildMovieParams(handler, query);
        if (filterMap != null) {
            ThePlatformRepository.getInstance().searchMovies(query.encodeQuery(searchTerm), filterMap, handler);
        }
    }

    /**
     * Builds the request parameters: count=true, a URL-encoded 1-based inclusive range that
     * continues from the entries already held, and the filters named by the query. For example,
     * with 20 movies held and a page size of 20 the range is "21-40".
     */
    private Map<String, String> buildMovieParams(ResponseHandler<JsonObject> handler, SearchQuery query) {
        Map<String, String> filterMap = new HashMap<>();
        filterMap.put("count", String.valueOf(true));
        try {
            filterMap.put("range", URLEncoder.encode(movies.getEntries().size() + 1 + "-" + (movies.getEntries().size() + AppUtils.getPageSize()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // query.start is used as an index into languageFilters and query.end as an index into
        // genreFilters, and -1 means none. The empty catch means any exception here, such as an
        // index out of range, leaves that filter out of the map.
        if (query.start >= 0) {
            try {
                String selectedLangCode = URLEncoder.encode(languageFilters.get(query.start).getQuery(), "UTF-8");
                filterMap.put(AppConfig.getInstance().getLanguageFilter().getParamKey(), selectedLangCode);
            } catch (Exception e) {
            }
        }
        if (query.end >= 0) {
            try {
                // The genre query gets extraTerm appended after a comma unless the two match
                // ignoring case. For example, genre "drama" with extraTerm "action" sends
                // "drama,action", encoded as "drama%2Caction", while extraTerm "Drama" sends
                // "drama" alone.
                StringBuilder query2Send = new StringBuilder(genreFilters.get(query.end).getQuery());
                if (extraTerm != null && !extraTerm.equalsIgnoreCase(query2Send.toString())) {
                    query2Send.append(",");
                    query2Send.append(extraTerm);
                }
                String selectedGenreCode = URLEncoder.encode(query2Send.toString(), "UTF-8");
                filterMap.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.MOVIES).getParamKey(), selectedGenreCode);
            } catch (Exception e) {
            }
        }
        // With no genre picked, extraTerm alone is sent. A null extraTerm makes URLEncoder.encode
        // throw, the catch absorbs it, and no genre parameter is added.
        if (query.end == -1) {
            try {
                String selectedGenreCode = URLEncoder.encode(extraTerm, "UTF-8");
                filterMap.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.MOVIES).getParamKey(), selectedGenreCode);
            } catch (Exception e) {
            }
        }

        //Add Entitlements byValue filter if needed
        if (query.step == 1) {
            // When query.step is 1 an authorization token is required. Without one, the handler
            // gets an empty JsonObject at once and null is returned so that the caller skips the
            // network call. With one, the region entitlements go into byCustomValue.
            if (AuthRepository.getInstance().getAuthorizationToken() == null) {
                handler.execute(new JsonObject());
                return null;
            } else {
                String param = "{astro$providerContentTiers}{" + AuthRepository.getInstance().getAuthorizationToken().getEntitlementsByRegion() + "}";
                filterMap.put("byCustomValue", param);
            }
        }
        return filterMap;
    }

    /**
     * Same as buildMovieParams, except that the range counts series entries and the genre key
     * comes from the TV-show config.
     */
    private Map<String, String> buildSeriesParams(ResponseHandler<JsonObject> handler, SearchQuery query) {
        Map<String, String> filterMap = new HashMap<>();
        filterMap.put("count", String.valueOf(true));
        try {
            filterMap.put("range", URLEncoder.encode(series.getEntries().size() + 1 + "-" + (series.getEntries().size() + AppUtils.getPageSize()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (query.start >= 0) {
            try {
                String selectedLangCode = URLEncoder.encode(languageFilters.get(query.start).getQuery(), "UTF-8");
                filterMap.put(AppConfig.getInstance().getLanguageFilter().getParamKey(), selectedLangCode);
            } catch (Exception e) {
            }
        }
        if (query.end >= 0) {
            try {
                StringBuilder query2Send = new StringBuilder(genreFilters.get(query.end).getQuery());
                if (extraTerm != null && !extraTerm.equalsIgnoreCase(query2Send.toString())) {
                    query2Send.append(",");
                    query2Send.append(extraTerm);
                }
                String selectedGenreCode = URLEncoder.encode(query2Send.toString(), "UTF-8");
                filterMap.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.TVSHOW).getParamKey(), selectedGenreCode);
            } catch (Exception e) {
            }
        }
        if (query.end == -1) {
            try {
                String selectedGenreCode = URLEncoder.encode(extraTerm, "UTF-8");
                filterMap.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.TVSHOW).getParamKey(), selectedGenreCode);
            } catch (Exception e) {
            }
        }

        //Add Entitlements byValue filter if needed
        if (query.step == 1) {
            if (AuthRepository.getInstance().getAuthorizationToken() == null) {
                handler.execute(new JsonObject());
                return null;
            } else {
                String param = "{astro$providerContentTiers}{" + AuthRepository.getInstance().getAuthorizationToken().getEntitlementsByRegion() + "}";
                filterMap.put("byCustomValue", param);
            }
        }
        return filterMap;
    }

    /**
     * A null parse keeps the previous movie list; the queue moves on in both cases.
     */
    private void handleMovieResponse(JsonObject object) {
        ensureWorkerThread();

        ThePlatformList<Movie> movieList = gson.fromJson(object, GsonProvider.movieListType());
        if (movieList != null) {
            movies = movieList;
        }

        processNextQuery();
    }

    /**
     * Same flow as fetchSeries, sending a linear search with buildLinearParams and
     * handleLinearResponse.
     */
    private void fetchLinear(SearchQuery query) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleLinearResponse(object);
                    }
                });
            }
        };

        currentQuery = query;
        Map<String, String> filterMap = buildLinearParams(handler, query);
        if (filterMap != null) {
            ThePlatformRepository.getInstance().searchLinears(query.encodeQuery(searchTerm), filterMap, handler);
        }
    }

    /**
     * A null parse keeps the previous channel list; the queue moves on in both cases.
     */
    private void handleLinearResponse(JsonObject object) {
        ensureWorkerThread();

        ThePlatformList<EntertainmentProgram> entertainmentList = gson.fromJson(object, GsonProvider.entertainmentListType());
        if (entertainmentList != null) {
            entertainment = entertainmentList;
        }

        processNextQuery();
    }

    /**
     * The range comes from the channel list size. It adds a listing-time value from
     * System.currentTimeMillis and an availability of "listing", and no language or genre filters.
     * The token rule for step 1 is the same as in the other builders.
     */
    private Map<String, String> buildLinearParams(ResponseHandler<JsonObject> handler, SearchQuery query) {
        Map<String, String> filterMap = new HashMap<>();
        filterMap.put("count", String.valueOf(true));
        try {
            filterMap.put("range", URLEncoder.encode(entertainment.getEntries().size() + 1 + "-" + (entertainment.getEntries().size() + AppUtils.getPageSize()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        long currentTimeInSec = System.currentTimeMillis();
        filterMap.put("byListingTime", String.valueOf(currentTimeInSec));
        filterMap.put("byRequiredAvailability", "listing");

        //Add Entitlements byValue filter if needed
        if (query.step == 1) {
            if (AuthRepository.getInstance().getAuthorizationToken() == null) {
                handler.execute(new JsonObject());
                return null;
            } else {
                String param = "{astro$providerContentTiers}{" + AuthRepository.getInstance().getAuthorizationToken().getEntitlementsByRegion() + "}";
                filterMap.put("byCustomValue", param);
            }
        }
        return filterMap;
    }

    /**
     * Always requests page 1 at the app page size and leaves currentQuery unchanged.
     */
    private void fetchPlaylists() {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((PaginationResponse) object);
            }

            public void dispatch(final PaginationResponse response) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        handlePlaylistResponse(response);
                    }
                });
            }
        };
        PlaylistRepositoryImpl.getInstance().fetchPlaylists(searchTerm, 1, AppUtils.getPageSize(), handler, false);
    }

    /**
     * A non-empty response becomes the paging state and playlist list. Otherwise an empty
     * PaginationResponse is stored so that loadMorePlaylists has an object to read. The queue
     * moves on in both cases.
     */
    private void handlePlaylistResponse(PaginationResponse response) {
        if (response != null && response.getList() != null && !response.getList().isEmpty()) {
            this.paginationResponse = response;
            playlistItems = response.getList();

        } else {
            paginationResponse = new PaginationResponse();
        }
        processNextQuery();
    }

    /**
     * Runs on the UI thread at the end of every query chain and rebuilds the adapter from all four
     * lists, so a filter change redraws the whole list.
     */
    private void setupAdapter() {
        // The bottom-spacing decoration is added only while no adapter exists yet and there are no
        // playlist items, so rebuilds do not stack decorations.
        if (adapter == null && playlistItems.isEmpty()) {
            int margin = (int) (getResources().getDimension(R.dimen.search_result_cell_gap));
            programListView.addItemDecoration(new BottomSpacingItemDecoration(margin, isTablet));
        }
        adapter = new SearchResultsAdapter(parentFragment, sectionType, movies, series, entertainment, null, true, searchTerm, null, false);
        adapter.setPlaylist(playlistItems, 0);
        programListView.setAdapter(adapter);
        Context context = parentFragment != null ? parentFragment.getContext() : getContext();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        programListView.setLayoutManager(layoutManager);
        programListView.setHasFixedSize(true);

        // The old scroll listener is removed before a new one is added, so only one load-more
        // trigger is live at a time.
        if (scrollListener != null) {
            programListView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Skips while the adapter is already showing a loading row, so only one page
                // request is outstanding at a time.
                if (adapter.isLoadingMore()) {
                    return;
                }
                if (resultType == 0) {
                    loadMoreSeries();
                } else if (resultType == 1) {
                    loadMoreMovies();
                } else if (resultType == 4) {
                    loadMorePlaylists();
                } else if (resultType == 2) {
                    loadMoreLinear();
                }
            }
        };
        programListView.addOnScrollListener(scrollListener);

        // The no-result message shows only when all four lists are empty; otherwise the list is
        // shown. The loading bar is hidden in both cases.
        if (series.getEntries().isEmpty() && movies.getEntries().isEmpty() && entertainment.getEntries().isEmpty() && playlistItems.isEmpty()) {
            noResultInCategory.setVisibility(View.VISIBLE);
            programListView.setVisibility(View.GONE);
        } else {
            noResultInCategory.setVisibility(View.GONE);
            programListView.setVisibility(View.VISIBLE);
        }
        mLoadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares the calling thread's Looper with the main Looper and throws only on the main
     * thread. A worker thread without a Looper gets null and passes.
     */
    private void ensureWorkerThread() {
        //Ensure that the current task must be invoked from a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Current task must be invoked from a worker thread.");
        }
    }

    /**
     * Stops once the loaded pages cover the total; for example, page 2 with 20 per page and a
     * total of 35 gives 40 >= 35, so nothing more is requested. Otherwise it shows a loading row
     * and fetches the next page at the same page size.
     */
    private void loadMorePlaylists() {
        final PaginationResponse current = paginationResponse;
        if (currentPage * current.getPerpage() >= current.getTotal()) {
            return;
        }

        adapter.setLoadingMore(true);
        adapter.notifyItemInserted(adapter.getItemCount() + 1);
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((PaginationResponse) object);
            }

            // The handler updates the adapter directly, without going to a worker thread. A null
            // response only removes the loading row. Otherwise the new items are appended to the
            // list held in paginationResponse, and currentPage is taken from the response.
            public void dispatch(final PaginationResponse response) {
                adapter.setLoadingMore(false);
                if (response == null) {
                    adapter.notifyItemRemoved(adapter.getItemCount() + 1);
                    return;
                }
                int insertStart = current.getList().size() + 1;
                int totalInsert = response.getList().size();
                current.getList().addAll(response.getList());
                adapter.notifyItemRangeInserted(insertStart, totalInsert);
                currentPage = response.getCurrentPage();
            }
        };
        PlaylistRepositoryImpl.getInstance().fetchPlaylists(searchTerm, currentPage + 1, current.getPerpage(), handler, false);
    }

    /**
     * Requests the next range with currentQuery while fewer entries are held than getTotalResults
     * reports; for example, 20 held out of 45 sends the range 21-40. The parsed page is appended
     * in place, and the adapter is told of the rows starting one past the old size.
     */
    private void loadMoreSeries() {
        if (series == null) {
            return;
        }

        ThePlatformList<Series> current = series;
        if (current.getEntries().size() >= current.getTotalResults()) {
            return;
        }

        adapter.setLoadingMore(true);
        adapter.notifyItemInserted(adapter.getItemCount() + 1);
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                adapter.setLoadingMore(false);
                if (object == null) {
                    adapter.notifyItemRemoved(adapter.getItemCount() + 1);
                    return;
                }
                ThePlatformList<Series> seriesList = gson.fromJson(object, GsonProvider.seriesListType());
                if (seriesList == null) {
                    return;
                }
                int initalPos = series.getEntries().size() + 1;
                int count = seriesList.getEntryCount();
                series.getEntries().addAll(seriesList.getEntries());
                adapter.notifyItemRangeInserted(initalPos, count);
            }
        };
        // A null map means buildSeriesParams has already called this handler with an empty object,
        // which is parsed and appended like a normal response.
        Map<String, String> params = buildSeriesParams(handler, currentQuery);
        if (params != null) {
            ThePlatformRepository.getInstance().searchTvShows(currentQuery.encodeQuery(searchTerm), params, handler);
        }
    }

    /**
     * Same paging as loadMoreSeries, using the movie list, buildMovieParams and searchMovies.
     */
    private void loadMoreMovies() {
        if (movies == null) {
            return;
        }

        ThePlatformList<Movie> current = movies;
        if (current.getEntries().size() >= current.getTotalResults()) {
            return;
        }

        adapter.setLoadingMore(true);
        adapter.notifyItemInserted(adapter.getItemCount() + 1);
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                adapter.setLoadingMore(false);
                if (object == null) {
                    adapter.notifyItemRemoved(adapter.getItemCount() + 1);
                    return;
                }
                ThePlatformList<Movie> movieList = gson.fromJson(object, GsonProvider.movieListType());
                if (movieList == null) {
                    return;
                }
                int initalPos = movies.getEntries().size() + 1;
                int count = movieList.getEntryCount();
                movies.getEntries().addAll(movieList.getEntries());
                adapter.notifyItemRangeInserted(initalPos, count);
            }
        };
        Map<String, String> params = buildMovieParams(handler, currentQuery);
        if (params != null) {
            ThePlatformRepository.getInstance().searchMovies(currentQuery.encodeQuery(searchTerm), params, handler);
        }
    }

    /**
     * Same paging as loadMoreSeries, on the channel list. The list needs no null check here
     * because the field starts non-null and handleLinearResponse replaces it only with a non-null
     * parse.
     */
    private void loadMoreLinear() {
        ThePlatformList<EntertainmentProgram> current = entertainment;
        if (current.getEntries().size() >= current.getTotalResults()) {
            return;
        }

        adapter.setLoadingMore(true);
        adapter.notifyItemInserted(adapter.getItemCount() + 1);
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void execute(Object object) {
                dispatch((JsonObject) object);
            }

            public void dispatch(final JsonObject object) {
                adapter.setLoadingMore(false);
                if (object == null) {
                    adapter.notifyItemRemoved(adapter.getItemCount() + 1);
                    return;
                }
                ThePlatformList<EntertainmentProgram> epList = gson.fromJson(object, GsonProvider.entertainmentListType());
                if (epList == null) {
                    return;
                }
                int initalPos = entertainment.getEntries().size() + 1;
                int count = epList.getEntryCount();
                entertainment.getEntries().addAll(epList.getEntries());
                adapter.notifyItemRangeInserted(initalPos, count);
            }
        };
        Map<String, String> params = buildLinearParams(handler, currentQuery);
        if (params != null) {
            ThePlatformRepository.getInstance().searchLinears(currentQuery.encodeQuery(searchTerm), params, handler);
        }
    }

}
