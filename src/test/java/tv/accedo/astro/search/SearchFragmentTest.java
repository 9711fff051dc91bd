/*
 * Drives SearchActivity as the drawer opens it and checks what each search fragment shows. The
 * landing page must show the metadata's chips and genre tiles. A typed query must call the feeds
 * and group the results, and a query with no match must load the empty-search feed. The query
 * field's character and length rules are checked too. Screens are read with SocialScreens.fragment
 * and texts. Request checks take only the slice of the server log added during the test.
 */
package tv.accedo.astro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;

import android.widget.EditText;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.profile.SocialScreens;

/**
 * Search as the drawer's search button opens it: the landing page from the metadata, a typed
 * query run against the feeds, the empty-search feed when nothing matches, the input rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private StubServer server;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        // A null intent makes open build a plain intent for the activity.
        activity = SocialScreens.open(SearchActivity.class, null);
    }

    private SearchView searchView() {
        return (SearchView) activity.findViewById(R.id.searchView);
    }

    private EditText queryField() {
        return (EditText) searchView().findViewById(R.id.search_src_text);
    }

    /**
     * setQuery with submit true runs the search. The wait, up to 15 s, needs the result fragment's
     * view with its loading bar no longer visible, and ten more idle rounds let rows bind before
     * texts are read.
     */
    private List<String> submit(String query) {
        searchView().setQuery(query, true);
        SocialScreens.waitFor(() -> {
            SearchFragment f = SocialScreens.fragment(activity, SearchFragment.class);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE;
        }, 15000);
        SocialScreens.idle(10);
        return SocialScreens.texts(SocialScreens.fragment(activity, SearchFragment.class).getView());
    }

    /** The view under the landing page showing exactly this text. */
    private View landingItem(String text) {
        // Looks only under the landing fragment, so results elsewhere cannot match.
        return AppReady.findText(SocialScreens.fragment(activity, LandingSearchFragment.class).getView(), text);
    }

    @Test
    public void landingChipSubmitsItsSearch() {
        List<String> texts = SocialScreens.texts(SocialScreens.fragment(activity, LandingSearchFragment.class).getView());
        // genreSearch and topSearch of the served metadata
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Action", "Comedy", "Drama", "Family")));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Football", "Ocean")));

        // Tapping a chip must put its text in the query and show matching results.
        landingItem("Ocean").performClick();
        SocialScreens.waitFor(() -> SocialScreens.fragment(activity, SearchFragment.class) != null
                && SocialScreens.texts(SocialScreens.fragment(activity, SearchFragment.class).getView()).contains("Ocean Deep"), 15000);
        assertEquals("Ocean", ((SearchView) activity.findViewById(R.id.searchView)).getQuery().toString());
        assertTrue(SocialScreens.texts(SocialScreens.fragment(activity, SearchFragment.class).getView()).contains("Ocean Deep"));
    }

    @Test
    public void genreTileListsThatGenre() {
        ((View) landingItem("Action").getParent()).performClick();
        SocialScreens.waitFor(() -> {
            GenreSearchFragment f = SocialScreens.fragment(activity, GenreSearchFragment.class);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE;
        }, 15000);
        List<String> texts = SocialScreens.texts(SocialScreens.fragment(activity, GenreSearchFragment.class).getView());
        // the movies tagged genre:Action; no series has that tag
        assertTrue(texts.toString(), texts.contains("Action (2)"));
        assertTrue(texts.toString(), texts.contains("Monsoon Run"));
    }

    @Test
    public void queryFindsSeriesAndMoviesInTheFeeds() {
        // Requests logged before the search are skipped, so only this search's requests are
        // checked.
        int before = server.requests().size();
        List<String> texts = submit("Drama");

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("GET /f/stubpid/allTVShows"));
        assertTrue(requests.toString(), requests.contains("GET /f/stubpid/allMovies"));
        assertTrue(requests.toString(), requests.contains("GET /f/stubpid/allLinears"));
        // A search that finds something must not fall back to the empty-search feed.
        assertFalse(requests.toString(), requests.contains("GET /f/stubpid/emptySearch"));
        // the series "City Lights" and the two movies tagged Drama
        assertTrue(texts.toString(), texts.contains("TV Shows (1 of 1)"));
        assertTrue(texts.toString(), texts.contains("City Lights"));
        assertTrue(texts.toString(), texts.contains("Movies (2 of 2)"));
        assertTrue(texts.toString(), texts.contains("The Last Harbour"));

        // a result opens its detail page
        View root = SocialScreens.fragment(activity, SearchFragment.class).getView();
        View row = AppReady.findText(root, "The Last Harbour");
        // Climbs to the RecyclerView's row, stopping at the root if there is none.
        while (row.getParent() != null && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        android.content.Intent next = SocialScreens.nextStarted();
        assertNotNull(next);
        assertEquals(tv.accedo.astro.detailpage.program.MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp-h2000dp")
    public void onATabletTheSearchShowsItsResultsInOneListAndOpensAMovie() throws Exception {
        List<String> texts = submit("Drama");

        SearchFragment results = SocialScreens.fragment(activity, SearchFragment.class);
        assertTrue(String.valueOf(results), results instanceof TabletSearchFragment);
        assertTrue(texts.toString(), texts.contains("City Lights"));
        assertTrue(texts.toString(), texts.contains("The Last Harbour"));

        AppReady.tapText(activity, "The Last Harbour");
        // The started intent is launched, and the page's programme loads asynchronously before its
        // guid is checked.
        tv.accedo.astro.detailpage.program.MovieDetailsActivity page = AppReady.launch(SocialScreens.nextStarted());
        assertTrue(AppReady.idleUntil(10000, () -> page.getCurrentProgram() != null));
        assertEquals("1001", page.getCurrentProgram().getGuid());
    }

    @Test
    public void queryWithNoMatchShowsTheEmptySearchFeed() {
        int before = server.requests().size();
        // A query that matches nothing in any feed.
        List<String> texts = submit("Zyxwv");

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("GET /f/stubpid/emptySearch"));
        // the Collections/Popular programmes of the catalogue, under the no-result message
        assertTrue(texts.toString(), texts.contains("Videos (0)"));
        assertTrue(texts.toString(), texts.contains("Monsoon Run"));
    }

    @Test
    public void queryFieldKeepsItsInputRules() {
        EditText field = queryField();
        assertNotNull(field);
        field.setText("Kite Season");
        assertEquals("Kite Season", field.getText().toString());
        // a pasted chunk holding a refused character is dropped whole
        field.getText().append("!x");
        assertEquals("Kite Season", field.getText().toString());
        // Space, dot and hyphen are accepted characters.
        field.getText().append(" 2.-");
        assertEquals("Kite Season 2.-", field.getText().toString());
        // at most 40 characters
        field.setText("");
        // 52 characters are appended and only the first 40 are kept.
        field.getText().append("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
        assertEquals(40, field.getText().length());
    }
}
