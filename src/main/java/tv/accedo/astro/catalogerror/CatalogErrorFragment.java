/*
 * Shows an error screen for a program that could not be opened, then fetches and lists suggested
 * titles of the same kind. newInstance puts the type, id and error message into the arguments and
 * hands the program object over directly. onViewCreated reads those arguments, fills the title
 * from a translated template, builds the adapter, starts loadSuggestions and sends the error to
 * analytics. The response is parsed on a background thread into the shared programs list, and
 * showSuggestions then runs on the UI thread to set the subtitle and attach the adapter. A program
 * type of 0 (movie), 1 (series) or 2 (episode) decides the page name, the texts, the search call
 * and the navigation target.
 */
package tv.accedo.astro.catalogerror;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tribe.mytribe.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import hu.accedo.commons.callback.ResponseHandler;
import dagger.Lazy;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.programslisting.GeneralProgramsListingAdapter;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramsListingAdapter;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * A fragment handling the catalog failure case. It also load other
 * suggested movies and series for the user to choose from. User can
 * open suggested tile or navigate to the respective suggested page.
 */

public class CatalogErrorFragment extends BaseFragment implements OnProgramItemListener {

    /**
     * Views are looked up from the layout by CatalogErrorFragment_ViewBinding and set to null
     * again when it unbinds.
     */
    @BindView(R.id.error_title)
    CustomTextView mTitle;

    @BindView(R.id.error_subtitle)
    CustomTextView mSubTitle;

    @BindView(R.id.loading_indicator)
    ProgressBar mLoadingIndicator;

    @BindView(R.id.listView)
    RecyclerView recyclerView;

    @BindView(R.id.programs_layout)
    RelativeLayout programsLayout;

    /**
     * Lazy, so the string provider is only created at the first get(), which happens when the
     * adapter is built in onViewCreated.
     */
    @Inject
    Lazy<LocalizedStringProvider> serviceProvider;

    protected ProgramsListingAdapter adapter;
    private Gson gson;

    /**
     * Written from a background thread in parseSuggestions, and read on the UI thread by
     * showSuggestions and by the span lookup. onViewCreated clears it before each load so results
     * are not appended twice.
     */
    private List<BaseProgram> programs = new ArrayList<>();

    private String programId;
    private BaseProgram program;
    /**
     * 0 is a movie, 1 a series and 2 an episode, matching the analytics switch in onViewCreated.
     * It is only read from the arguments in onViewCreated, so it holds the default 0 before then.
     */
    private int programType;

    /**
     * program goes into a field through setProgram rather than into the bundle, and it may be
     * null, in which case the texts fall back to generic wording.
     */
    public static CatalogErrorFragment newInstance(final int programType, final String programId, BaseProgram program, String errorMsg) {
        CatalogErrorFragment fragment = new CatalogErrorFragment();

        Bundle bundle = new Bundle();

        bundle.putString("PROGRAM_ID", programId);
        bundle.putInt("PROGRAM_TYPE", programType);
        bundle.putString("ERROR_MESSAGE", errorMsg);
        fragment.setProgram(program);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setProgram(BaseProgram program) {
        this.program = program;
    }

    @Override
    public String getPageName() {
        // Any type other than 0 or 1 gets the episode page name, and so does any value that is not
        // 0, 1 or 2.
        if (programType == 0) {
            return getResources().getString(R.string.page_movies);
        } else if (programType == 1) {
            return getResources().getString(R.string.page_tv_show_detail);
        } else {
            return getResources().getString(R.string.page_episode);
        }
    }

    /**
     * Both listeners only delegate. openProgram expects the clicked view's tag to hold a
     * BaseProgram.
     */
    private View.OnClickListener tileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openProgram(v);
        }
    };

    private View.OnClickListener browseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToSection();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single Gson instance is kept for the deserialising done in parseSuggestions.
        gson = GsonProvider.createGson();
    }

    @Override
    protected void injectDependencies() {
        // Fills the @Inject fields, including serviceProvider, from the application's component.
        BaseApplication
                .getInstance()
                .getAppComponent()
                .inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_catalogerror;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // The column count comes from resources, and the same count times the row count caps how
        // many tiles the adapter shows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                context.getResources().getInteger(R.integer.suggested_program_listing_columns),
                GridLayoutManager.VERTICAL, false);
        // the item right after the last suggested tile takes the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int maxAmount = context.getResources().getInteger(R.integer.suggested_program_listing_columns)
                        * context.getResources().getInteger(R.integer.suggested_program_listing_rows);
                // The full-width position is the number of tiles actually shown, because "+ 1 - 1"
                // cancels out. For example, with 2 columns, 2 rows and 6 programs, maxAmount is 4
                // and position 4 spans both columns. With 3 programs, position 3 does.
                if (position == Math.min(programs.size(), maxAmount) + 1 - 1) {
                    return context.getResources().getInteger(R.integer.suggested_program_listing_columns);
                }

                return 1;
            }
        });

        // The same dimension is passed twice, once truncated from getDimension and once as a pixel
        // offset.
        recyclerView.addItemDecoration(SpacingItemDecoration.create(layoutManager, (int) context.getResources().getDimension(R.dimen.catalog_error_fragment_tile_space), context.getResources().getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space), false));
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The arguments must be present, which newInstance guarantees by always setting a bundle.
        programType = getArguments().getInt("PROGRAM_TYPE");
        programId = getArguments().getString("PROGRAM_ID");
        String title = (program == null) ? "" : program.getTitle();

        // The translated template holds a "{title}" placeholder. For a movie with no title it is
        // filled with the translated "this movie" text instead. For a type outside 0 to 2,
        // errTemplate stays empty.
        String errTemplate = "", templateResponse = translate(getString(R.string.errNoMovie));
        String replaceable = ("{title}");
        if (programType == 0) {
            errTemplate = templateResponse.replace(replaceable, title.isEmpty() ? translate(getString(R.string.txtThisMovie)) : title);
        } else if (programType == 1 || programType == 2) {
            errTemplate = templateResponse.replace(replaceable, title.isEmpty() ? translate(getString(R.string.txtThisSeries)) : title);
        }

        mTitle.setText(errTemplate);
        adapter = new GeneralProgramsListingAdapter(serviceProvider.get(), this);
        // The item limit equals columns times rows, the same cap the span lookup uses.
        adapter.setBandConfig(102, context.getResources().getInteger(R.integer.suggested_program_listing_columns) *
                context.getResources().getInteger(R.integer.suggested_program_listing_rows), programType, this);
        programs.clear();
        // The adapter must exist before this call, because showSuggestions attaches it once
        // results arrive.
        loadSuggestions();

        // Google Analytics
        String eventMessageResponse = "CATALOG: ";
        Bundle bundle = getArguments();

        if (bundle != null) {
            String type = "NONE";

            // A missing or unknown type leaves "NONE". For example, type 1 with id "x1" and
            // message "timeout" produces "CATALOG: SERIES => x1 => timeout".
            switch (bundle.getInt("PROGRAM_TYPE", -1)) {
                case 0:
                    type = "MOVIE";
                    break;

                case 1:
                    type = "SERIES";
                    break;

                case 2:
                    type = "EPISODE";
                    break;
            }

            eventMessageResponse += type + " => "
                    + bundle.getString("PROGRAM_ID", "") + " => "
                    + bundle.getString("ERROR_MESSAGE", "");
        }

        // logRepository is not declared in this class, so it comes from the base fragment.
        GtmUtils.trackError(errTemplate, eventMessageResponse, logRepository.get());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads available suggestions from currently supported library directly from TP.
     */
    private void loadSuggestions() {
        // The response is cast to JsonObject and the parsing is handed to AsyncTask's shared
        // background executor, which keeps the JSON work off the calling thread.
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void execute(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(final JsonObject response) {

                //Perform background processing
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        parseSuggestions(response);
                    }
                });
            }
        };

        Map<String, String> additionalParams = new HashMap<>();
        try {
            // URL encoding leaves "1-4" unchanged because it only holds digits and a hyphen.
            additionalParams.put("range", URLEncoder.encode("1-4", "UTF-8"));
            // When the program has a guid, its own id is excluded. Otherwise the id from the
            // arguments is excluded.
            if(program != null && program.getGuid() != null) {
                additionalParams.put("byExcludeId", program.getId());
            }else{
                additionalParams.put("byExcludeId", programId);

            }
            if (program != null) {
                // If the genre tag is null, encode throws, and the empty catch drops only the
                // genre filter. The range and exclude parameters were already added before that
                // point.
                String genre = URLEncoder.encode(program.getFirstGenreTag(), "UTF-8");
                // The parameter key is taken from the movies page's genre filter for every program
                // type.
                additionalParams.put(AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.MOVIES).getParamKey(), genre);
            }
        } catch (Exception e) {

        }
        // For a type outside 0 to 2 no request is made, so the loading indicator is never hidden.
        if (programType == 0) {
            ThePlatformRepository.getInstance().searchMovies("", additionalParams, responseHandler);
        } else if (programType == 1
                || programType == 2) {
            ThePlatformRepository.getInstance().searchTvShows("", additionalParams, responseHandler);
        }
    }

    /**
     * Runs on a background thread. It deserialises the response with the list type that matches
     * programType, appends the entries and then posts showSuggestions to the UI thread.
     */
    private void parseSuggestions(JsonObject json) {
        if (programType == 0) {
            if (gson.fromJson(json, GsonProvider.movieListType()) != null) {
                programs.addAll(((ThePlatformList) gson.fromJson(json, GsonProvider.movieListType())).getEntries());
            }
        } else if (programType == 1
                || programType == 2) {
            if (gson.fromJson(json, GsonProvider.seriesListType()) != null &&
                    ((ThePlatformList) gson.fromJson(json, GsonProvider.seriesListType())).getEntries() != null &&
                    programs != null) {
                programs.addAll(((ThePlatformList) gson.fromJson(json, GsonProvider.seriesListType())).getEntries());
            }
        }
        // A null activity means the fragment is detached. The entries stay in the list, but
        // nothing is shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSuggestions();
                }
            });
        }
    }

    /**
     * Hides the loader every time. The subtitle is only set when at least one suggestion arrived,
     * while the adapter is attached even when the list is empty.
     */
    private void showSuggestions() {
        mLoadingIndicator.setVisibility(View.GONE);

        if (programs != null) {
            if (programs.size() > 0) {
                String genre = "";

                if (program != null && program.getFirstGenreTag() != null) {
                    // The trailing space keeps the sentence spaced when {genre} is filled. Without
                    // a program or genre tag, {genre} collapses to nothing.
                    genre = program.getFirstGenreTag().toLowerCase() + " ";
                }
                //If current activity instance is no active it won't update UI
                if (getActivity() == null) return;

                // Only type 0 uses the movie wording. Series and episodes share the series
                // wording.
                int resourceId = (programType == 0)
                        ? R.string.txtSuggestedProgramTypeMovie
                        : R.string.txtSuggestedProgramTypeSeries;
                String progType = translate(getString(resourceId));

                String str = translate(getString(R.string.txtSuggestedMovies));
                // For example, a genre tag "Drama" with a template such as "More
                // {genre}{progType}" becomes "More drama " followed by the translated type word.
                str = str.replace("{genre}", genre).replace("{progType}", progType);
                // Html.fromHtml lets markup inside the translated string render as styled text.
                mSubTitle.setText(Html.fromHtml(str));

            }
        }

        adapter.setPrograms(programs);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the program view based on its type.
     * @param root Clicked program item.
     */
    private void openProgram(final View root) {
        // The tag must hold a BaseProgram. onProgramClicked sets it before calling here.
        BaseProgram program = (BaseProgram) root.getTag();

        // Program types other than series and movie open nothing.
        if (program.getProgramType() == AppConstants.ProgramType.SERIES) {
            ShowDetailPageActivity.launch(getActivity(), program, false);
        } else if (program.getProgramType() == AppConstants.ProgramType.MOVIE) {
            // open movie
            MovieDetailsActivity.start(getActivity(), program, false);
        }
    }

    /**
     * Navigate to movie or series page based on current program type.
     */
    private void navigateToSection() {
        // The hosting activity must be a BaseNavigationActivity for these casts to succeed. Other
        // types do nothing.
        if (programType == 0) {
            NavigationRouter.openPageInNavigation((BaseNavigationActivity) getActivity(), SideMenuElement.MenuPage.MOVIES.getPath());
        } else if (programType == 1
                || programType == 2) {
            NavigationRouter.openPageInNavigation((BaseNavigationActivity) getActivity(), SideMenuElement.MenuPage.TVSHOW.getPath());
        }

    }

    @Override
    public void onProgramClicked(View v, BaseProgram program) {
        // Storing the program in the view's tag lets adapter clicks reuse the same openProgram
        // path as the tile listener.
        v.setTag(program);
        openProgram(v);
    }

    /**
     * Option menu selections are ignored on this screen.
     */
    @Override
    public void onMenuItemSelected(BaseProgram program, OptionMenuItem optionMenuItem) {

    }

}
