/*
 * Dialog that searches TV shows, then movies, for one genre key and lists what it finds.
 * buildIspUserJson queues the two queries, and buildRegistrationJson takes one query at a time and
 * starts its search. Each search callback parses the response on a background task and calls
 * buildRegistrationJson again, so the searches run one after another. When the queue is empty,
 * buildSsoUserInfoJson runs on the UI thread and shows the results. If both lists are empty, it
 * sets fallbackSearched and loads an empty search, appends those movies, and shows the list once
 * more.
 */
package tv.accedo.astro.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tribe.mytribe.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.decoration.BottomSpacingItemDecoration;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.onboarding.RegisterDialogFragment;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.search.query.SearchQuery;
import tv.accedo.astro.service.config.AppConfig;

public class GenreSearchFragment extends RegisterDialogFragment {

    @BindView(R.id.no_result_header)
    ViewGroup noResultHeader;

    @BindView(R.id.action_label)
    CustomTextView actionLabel;

    @BindView(R.id.backButton)
    ImageView backButton;

    @BindView(R.id.closeButton)
    ImageView closeButton;

    @BindView(R.id.program_list)
    RecyclerView programListView;
    @BindView(R.id.loading_bar)
    View mLoadingBar;
    /**
     * Each list is replaced only when a response parses to a non-null list, so a failed parse
     * keeps the earlier value.
     */
    private ThePlatformList<Series> seriesResults = new ThePlatformList<>();
    private ThePlatformList<Movie> movieResults = new ThePlatformList<>();
    private Gson gson;

    /**
     * Created on first enqueue; one query is polled per search round.
     */
    private Queue<SearchQuery> searchQueue;
    /**
     * Set once the fallback starts; it stops a second fallback and switches the header and adapter
     * mode.
     */
    private boolean fallbackSearched;

    /**
     * Both arguments are read back later: the title for the header and the key as the search term
     * and adapter argument.
     */
    public static GenreSearchFragment newInstance(String key, String title) {
        GenreSearchFragment fragment = new GenreSearchFragment();
        Bundle args = new Bundle();
        args.putString("genreKey", key);
        args.putString("genreTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.genre_search_fragment, container, false);
        ButterKnife.bind(this, v);
        BaseApplication.getInstance().getAppComponent().inject((GenreSearchFragment) this);
        gson = GsonProvider.createGson();
        // Fills the inherited media route field from the cast button in this layout.
        mediaRouteButton = (MediaRouteButton) v.findViewById(R.id.button_chromecast);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.mobile_dialog_bg));


        // Stays visible until buildSsoUserInfoJson shows results or the fallback returns nothing.
        mLoadingBar.setVisibility(View.VISIBLE);
        actionLabel.setText(getArguments().getString("genreTitle"));

        // Tablets keep only the close button and zero the label margins; phones keep only the back
        // button.
        if (isTablet) {
            backButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionLabel.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        buildIspUserJson();
    }

    @OnClick(R.id.backButton)
    public void backButton() {
        dismiss();
    }

    @OnClick(R.id.closeButton)
    public void closeButton() {
        dismiss();
    }


    public void buildIspUserJson() {
        // 0: TV shows, 1: movies
        enqueue(new SearchQuery(0));
        // A second call would add two more queries to the same queue.
        enqueue(new SearchQuery(1));
        buildRegistrationJson(getArguments().getString("genreKey"));
    }

    private void enqueue(SearchQuery searchQuery) {
        if (searchQueue == null) {
            searchQueue = new LinkedList<>();
        }

        searchQueue.offer(searchQuery);
    }


    private void buildRegistrationJson(String searchTerm) {
        // Returns without polling when detached, so the search chain stops here.
        if (getActivity() == null) return;

        // poll gives null once both queries have run.
        SearchQuery searchQuery = searchQueue.poll();

        // All queries done
        if (searchQuery == null && getActivity() != null && !getActivity().isDestroyed()) {
            // This point is reached from an AsyncTask thread, so the view work is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildSsoUserInfoJson();
                }
            });
        } else if (searchQuery != null) {
            // A query of any other type starts no search, so nothing calls back and the chain
            // ends.
            if (searchQuery.type == 0) {
                searchTvShows(searchTerm);
            } else if (searchQuery.type == 1) {
                searchMovies(searchTerm);
            }
        }
    }


    private void searchTvShows(final String term) {
        @SuppressWarnings("unchecked")
        ResponseHandler callback = new ResponseHandler() {
            @Override
            public void execute(Object o) {
                // Parsing and the next step run on a background task rather than on the caller's
                // thread.
                onResult((JsonObject) o);
            }

            public void onResult(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        onTvShowsLoaded(object, term);
                    }
                });
            }
        };

        Map<String, String> params = new HashMap<>();
        // "count" is the string "true"; "range" becomes "1-N" for page size N, e.g. "1-20", since
        // URLEncoder leaves '-' unchanged.
        params.put("count", String.valueOf(true));
        try {
            params.put("range", URLEncoder.encode("1-" + AppUtils.getPageSize(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Any failure here is swallowed, and the search then runs without the genre parameter.
            String encodedSearchTerm = URLEncoder.encode(term, "UTF-8");
            params.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.TVSHOW).getParamKey(), encodedSearchTerm);
        } catch (Exception e) {

        }
        ThePlatformRepository.getInstance()
                .searchTvShows(null, params, callback);
    }

    private void onTvShowsLoaded(JsonObject searchResults, String term) {
        // Gson returns null for a null element, which keeps the previous series list.
        ThePlatformList<Series> seriesList = gson.fromJson(searchResults, GsonProvider.seriesListType());
        if (seriesList != null) {
            seriesResults = seriesList;
        }

        // The same term goes on to the next queued query.
        buildRegistrationJson(term);
    }


    private void searchMovies(final String term) {
        @SuppressWarnings("unchecked")
        ResponseHandler callback = new ResponseHandler() {
            @Override
            public void execute(Object o) {
                onResult((JsonObject) o);
            }

            public void onResult(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        onMoviesLoaded(object, term);
                    }
                });
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(true));
        try {
            params.put("range", URLEncoder.encode("1-" + AppUtils.getPageSize(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            String encodedSearchTerm = URLEncoder.encode(term, "UTF-8");
            params.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.MOVIES).getParamKey(), encodedSearchTerm);
        } catch (Exception e) {

        }
        ThePlatformRepository.getInstance()
                .searchMovies(null, params, callback);
    }

    private void onMoviesLoaded(JsonObject searchResults, String term) {
        ThePlatformList<Movie> seriesList = gson.fromJson(searchResults, GsonProvider.movieListType());
        if (seriesList != null) {
            movieResults = seriesList;
        }

        buildRegistrationJson(term);
    }


    private void buildSsoUserInfoJson() {
        // && binds tighter than ||: after the fallback, empty results or a detached fragment only
        // hide the loading bar; before it, either case starts the fallback.
        if (fallbackSearched && (seriesResults.getEntries().isEmpty() && movieResults.getEntries().isEmpty() || !isAdded())) {
            mLoadingBar.setVisibility(View.INVISIBLE);
        } else if (seriesResults.getEntries().isEmpty() && movieResults.getEntries().isEmpty() || !isAdded()) {
            startFallbackSearch();
        } else {
            mLoadingBar.setVisibility(View.INVISIBLE);

            noResultHeader.setVisibility(View.GONE);
            programListView.setVisibility(View.VISIBLE);

            // On the first pass the title shows the total: 3 movies and 4 series give "title (7)".
            int resultCount = movieResults.getEntries().size() + seriesResults.getEntries().size();

            if (!fallbackSearched) {
                actionLabel.setText(getArguments().getString("genreTitle") + " (" + resultCount + ")");
            } else {
                // Fallback results show under the no-result header instead of a counted title.
                noResultHeader.setVisibility(View.VISIBLE);
                ViewUtils.loadMinionImage((SimpleDraweeView) noResultHeader.findViewById(R.id.no_result_image));
            }

            final SearchResultsAdapter adapter;
            // fallbackSearched selects the adapter's mode value and flags for fallback results.
            adapter = new SearchResultsAdapter(this, fallbackSearched ? 2 : 0, movieResults, seriesResults, new ThePlatformList<EntertainmentProgram>(), null, fallbackSearched, null,getArguments().getString("genreKey"),fallbackSearched);
            programListView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);

            programListView.addItemDecoration(new BottomSpacingItemDecoration((int) (this.getResources().getDimension(R.dimen.search_result_cell_gap)), isTablet));
            programListView.setLayoutManager(layoutManager);
            programListView.setHasFixedSize(true);
        }
    }

    private void startFallbackSearch() {
        // The flag is set before the fetch so the next buildSsoUserInfoJson cannot start another
        // fallback.
        fallbackSearched = true;
        mLoadingBar.setVisibility(View.VISIBLE);
        fetchFallback();
    }

    private void fetchFallback() {
        ResponseHandler callback = new ResponseHandler() {
            @Override
            public void execute(Object o) {
                onResult((JsonObject) o);
            }

            public void onResult(final JsonObject object) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null response only hides the loading bar, leaving the list empty.
                        if (object != null) {
                            onFallbackLoaded(object);
                        } else if (getActivity() != null && !getActivity().isDestroyed()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingBar != null) {
                                        mLoadingBar.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        ThePlatformRepository.getInstance()
                .loadEmptySearch(callback);
    }

    private void onFallbackLoaded(final JsonObject result) {
        if (getActivity() == null) return;

        if (result != null) {
            // The TypeToken subclass keeps the generic type ThePlatformList<Movie> for Gson at run
            // time.
            Type type = new TypeToken<ThePlatformList<Movie>>() {
            }.getType();
            final ThePlatformList<Movie> list = gson.fromJson(result, type);
            List<Movie> movieList = list.getEntries();
            if (movieList != null) {
                // Fallback movies are appended to the existing movie list rather than replacing
                // it.
                movieResults.getEntries().addAll(movieList);
            }
        }

        if (getActivity() != null) {
            // Back on the UI thread, buildSsoUserInfoJson now sees fallbackSearched as true and
            // shows the list or hides the loading bar.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildSsoUserInfoJson();
                }
            });
        }
    }

}
