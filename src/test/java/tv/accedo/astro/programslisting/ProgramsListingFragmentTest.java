/*
 * Opens the movies and TV shows listings through NavigationRouter, as the menu does, and checks
 * what they list against the stub server's catalogue. open() waits until the listing's adapter
 * holds programmes. Each test then reads titles from the adapter, or taps views and reads the
 * intent that was started. The cases covered are paging on scroll, the genre, language and
 * content-tier filters, and opening details from a row, a carousel page or a row menu. Filter
 * changes are sent straight to the spinners' listeners, and each result is waited for with
 * idleUntil.
 */
package tv.accedo.astro.programslisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.navigation.NavigationRouter;

/**
 * The movies and TV shows listings as the menu opens them (NavigationRouter -> AstroActivity ->
 * the listing fragment), on the server's catalogue: 4 items a page (the served vodListingPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsListingFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppReady.start();
    }

    /**
     * startedBy captures the intent NavigationRouter.openPage starts for the link, and launch
     * builds the AstroActivity from it. The wait, up to 10 s, needs a ProgramsListingFragment
     * whose adapter holds at least one programme; if several match, the last one the manager lists
     * wins.
     */
    private ProgramsListingFragment open(String link) throws Exception {
        Intent intent = AppReady.startedBy(host -> NavigationRouter.openPage(host, link, null));
        AstroActivity activity = AppReady.launch(intent);
        ProgramsListingFragment[] fragment = new ProgramsListingFragment[1];
        assertTrue(AppReady.idleUntil(10000, () -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProgramsListingFragment) fragment[0] = (ProgramsListingFragment) f;
            }
            return fragment[0] != null && fragment[0].listAdapter != null && fragment[0].listAdapter.getProgramCount() > 0;
        }));
        return fragment[0];
    }

    /**
     * Titles come from the adapter, not from views, so rows scrolled off screen still count.
     */
    private static List<String> titles(ProgramsListingFragment listing) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listing.listAdapter.getProgramCount(); i++) titles.add(listing.listAdapter.getProgram(i).getTitle());
        return titles;
    }

    /**
     * The check is exact and ordered, so an extra, missing or reordered title keeps a wait going.
     */
    private static boolean loaded(ProgramsListingFragment listing, List<String> expected) {
        return titles(listing).equals(expected);
    }

    @Test
    public void moviesListNewestFirstAndTheNextPageComesOnScroll() throws Exception {
        ProgramsListingFragment movies = open("tribe://movies");
        // One page of four, in the order the listing puts them.
        assertEquals(Arrays.asList("Ocean Deep", "Laugh Track", "Kite Season", "Monsoon Run"), titles(movies));
        assertTrue(AppReady.texts(movies.getActivity()).contains("Ocean Deep"));

        RecyclerView list = movies.listView;
        // Scrolling to the last row asks for the next page; six titles in all means the second
        // page added two.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);

        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList(
                "Ocean Deep", "Laugh Track", "Kite Season", "Monsoon Run", "The Last Harbour", "Night Market"))));
    }

    @Test
    public void genreAndLanguageFiltersNarrowTheList() throws Exception {
        ProgramsListingFragment movies = open("tribe://movies");
        // Both spinners live in the filter panel and are found before it is opened.
        Spinner genres = (Spinner) movies.getView().findViewById(R.id.all_genre);
        Spinner languages = (Spinner) movies.getView().findViewById(R.id.all_languages);
        // The filter panel opens with the filter button.
        AppReady.tapText(movies.getActivity(), "Filter");
        AppReady.idle(300);

        // The user's choice, reported once (the host's setSelection reports it twice, and the
        // listing drops a page request while one runs).
        genres.getOnItemSelectedListener().onItemSelected(genres, null, 2, 2); // genreComedy
        // Comedy (position 2) leaves one movie.
        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList("Laugh Track"))));

        genres.getOnItemSelectedListener().onItemSelected(genres, null, 1, 1); // genreAction
        // Action (position 1) leaves two movies.
        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList("Monsoon Run", "Night Market"))));

        genres.getOnItemSelectedListener().onItemSelected(genres, null, 0, 0); // all genres
        // This wait is not asserted. It lets the unfiltered page of four load before the language
        // change, so the two requests do not overlap.
        AppReady.idleUntil(10000, () -> titles(movies).size() == 4);
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 1, 1); // filterEnglish
        // English with all genres keeps three titles, in list order.
        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList("Ocean Deep", "Laugh Track", "The Last Harbour"))));
    }

    @Test
    public void contentFilterKeepsWhatTheUsersTiersCover() throws Exception {
        ProgramsListingFragment movies = open("tribe://movies");
        Spinner tiers = (Spinner) movies.getView().findViewById(R.id.content_tier_spinner);
        AppReady.tapText(movies.getActivity(), "Filter");
        AppReady.idle(300);

        // The guest holds the free tier only. (The spinner reports the user's choice.)
        tiers.getOnItemSelectedListener().onItemSelected(tiers, null, 1, 1);
        // Position 1 is the guest's free tier; Monsoon Run drops out.
        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList("Ocean Deep", "Laugh Track", "Kite Season"))));

        tiers.getOnItemSelectedListener().onItemSelected(tiers, null, 0, 0);
        // Position 0 brings back the whole first page.
        assertTrue(AppReady.idleUntil(10000, () -> loaded(movies, Arrays.asList("Ocean Deep", "Laugh Track", "Kite Season", "Monsoon Run"))));
    }

    @Test
    public void tvShowsListTheSeriesAndATapOpensTheShow() throws Exception {
        ProgramsListingFragment shows = open("tribe://tvshows");
        // Only the two series are listed.
        assertEquals(Arrays.asList("Island Kitchen", "City Lights"), titles(shows));

        AppReady.tapText(shows.getActivity(), "Island Kitchen");

        Intent next = Shadows.shadowOf(shows.getActivity()).getNextStartedActivity();
        assertEquals(tv.accedo.astro.detailpage.program.ShowDetailPageActivity.class.getName(), next.getComponent().getClassName());
        // The programme id extra is a path ending in the series id.
        assertTrue(next.getStringExtra("extraProgramId").endsWith("/1101"));
    }

    @Test
    public void aCarouselPageOpensThePageOfTheProgrammeItShows() throws Exception {
        // moviesCarousel and tvShowsCarousel: the catalogue's programmes in Carousel/Movies and Carousel/TV Shows
        String[][] listings = {{"tribe://movies", MovieDetailsActivity.class.getName(), "1001", "1005"},
                {"tribe://tvshows", tv.accedo.astro.detailpage.program.ShowDetailPageActivity.class.getName(), "1201"}};
        // Each row holds the link, the detail activity expected and then every SHOW_GUID the
        // carousel must open. A TreeSet makes slide order and repeated slides irrelevant, but the
        // set of guids must match exactly.
        for (String[] listing : listings) {
            ProgramsListingFragment fragment = open(listing[0]);
            android.view.ViewGroup carousel = fragment.getView().findViewById(R.id.carousel_view);
            // The carousel fills after the list, so its slides are awaited.
            assertTrue(listing[0], AppReady.idleUntil(10000, () -> carousel.getChildCount() > 0));
            Set<String> opened = new TreeSet<>();
            for (int i = 0; i < carousel.getChildCount(); i++) {
                carousel.getChildAt(i).performClick();
                // Each click's intent is taken at once, so the next click reads its own.
                Intent next = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
                assertTrue(listing[0], next != null);
                assertEquals(listing[1], next.getComponent().getClassName());
                opened.add(next.getStringExtra("SHOW_GUID"));
            }
            assertEquals(new TreeSet<>(Arrays.asList(listing).subList(2, listing.length)), opened);
        }
    }

    @Test
    public void aTapOnAMovieOpensItsDetails() throws Exception {
        ProgramsListingFragment movies = open("tribe://movies");
        // The first adapter entry is the programme whose title is tapped.
        BaseProgram first = movies.listAdapter.getProgram(0);

        AppReady.tapText(movies.getActivity(), first.getTitle());

        Intent next = Shadows.shadowOf(movies.getActivity()).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getGuid(), next.getStringExtra("SHOW_GUID"));
    }

    @Test
    public void aRowMenuOffersTheMovieActionsAndSendsAGuestToLogIn() throws Exception {
        ProgramsListingFragment movies = open("tribe://movies");
        android.view.View row = AppReady.findText(movies.getView(), "Ocean Deep");
        while (row.getParent() != movies.listView) row = (android.view.View) row.getParent();

        // The anchor view opens the row's popup menu.
        row.findViewById(R.id.anchor_view).performClick();

        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) actions.add(menu.getMenu().getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Watch", "Add to playlist", "Create playlist and add video"), actions);

        // The test runs as a guest, so adding to a playlist starts the account screen instead.
        tv.accedo.astro.profile.SocialScreens.choose("Add to playlist");
        Intent next = Shadows.shadowOf(movies.getActivity()).getNextStartedActivity();
        assertEquals(tv.accedo.astro.onboarding.AccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
