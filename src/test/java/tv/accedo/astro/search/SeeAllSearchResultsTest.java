/*
 * Drives the search screen's "See all" flow under Robolectric against a stub server. setUp starts
 * the server and opens SearchActivity. openSeeAll types a query, waits for result sections,
 * scrolls until the named section's header shows, taps its See-all link, and waits for the See-all
 * fragment to finish loading. The two tests then work on that fragment's program list: one checks
 * that a long scroll fetches and appends the section's second page, the other that a genre choice
 * in the filter panel narrows the list. The server's request log is the shared record that tells a
 * test which calls the screen made.
 */
package tv.accedo.astro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;

/**
 * "See all" of a search section, as the section header opens it: the section paged by the
 * metadata's page size, and the filters sending their queries.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeAllSearchResultsTest {

    /**
     * Stub backend for this test; its requests() log only grows, so a test takes its size before
     * an action and inspects only the entries added after it.
     */
    private StubServer server;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity opens, so the screen's first requests already
        // have a backend to reach.
        server = SocialScreens.start();
        activity = SocialScreens.open(SearchActivity.class, null);
    }

    /** Searches, then taps "See all" of the section whose header starts with the given title. */
    private SeeAllSearchResults openSeeAll(String query, String sectionTitle) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
        // Waits up to 15 s for the search fragment's view to contain at least one section header
        // count, which means results for the query have been bound.
        SocialScreens.waitFor(() -> {
            SearchFragment f = SocialScreens.fragment(activity, SearchFragment.class);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.header_count) != null;
        }, 15000);
        View root = SocialScreens.fragment(activity, SearchFragment.class).getView();
        // the user scrolls the results down to the section
        RecyclerView results = (RecyclerView) root.findViewById(R.id.search_result_recyclerview);
        // Tries once without scrolling, then scrolls 200 px at a time up to 10 times (2000 px in
        // all), idling after each scroll so newly visible headers are bound before the next
        // search.
        View seeAll = findHeaderSeeAll(root, sectionTitle);
        for (int i = 0; seeAll == null && i < 10; i++) {
            results.scrollBy(0, 200);
            SocialScreens.idle(2);
            seeAll = findHeaderSeeAll(root, sectionTitle);
        }
        // The failure message lists every text on screen, so a renamed or missing section is easy
        // to spot.
        assertNotNull("no section " + sectionTitle + " in " + SocialScreens.texts(root), seeAll);
        seeAll.performClick();
        // The See-all fragment loads asynchronously; its loading bar no longer being visible is
        // taken as the end of the load, waited for up to 15 s.
        SocialScreens.waitFor(() -> {
            SeeAllSearchResults d = SocialScreens.fragment(activity, SeeAllSearchResults.class);
            return d != null && d.getView() != null && d.getView().findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE;
        }, 15000);
        return SocialScreens.fragment(activity, SeeAllSearchResults.class);
    }

    /**
     * Depth-first search for the See-all link of a header whose count text starts with the title;
     * it is a prefix match, so text after the title, such as a count, still matches.
     */
    private static View findHeaderSeeAll(View view, String title) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            View count = group.findViewById(R.id.header_count);
            // group.findViewById searches the whole subtree, so the parent check limits the match
            // to the group that directly holds the count view; without it the root would claim the
            // first header below it, whatever its title.
            if (count != null && count.getParent() == group
                    && ((android.widget.TextView) count).getText().toString().startsWith(title)) {
                return group.findViewById(R.id.header_see_all);
            }
            // Otherwise recurses into the children in order and returns the first match.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findHeaderSeeAll(group.getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void seeAllPagesThroughTheSection() {
        SeeAllSearchResults dialog = openSeeAll("a", "Movies");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.program_list);
        List<String> texts = SocialScreens.texts(dialog.getView());
        System.out.println(texts);
        // the first page: searchResultAllSections (4) of the six movies
        assertEquals(4, list.getAdapter().getItemCount());

        // Request count before the scroll, so only the requests the scroll triggers are checked.
        int before = server.requests().size();
        // a fling to the end of the list: the list settles, then loads the next page
        list.smoothScrollBy(0, 5000);
        // Thirty main-looper idles of 100 ms each advance about 3 s of simulated time, letting the
        // smooth scroll finish before the next page is awaited.
        for (int i = 0; i < 30; i++) org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        SocialScreens.waitFor(() -> list.getAdapter().getItemCount() == 6, 10000);
        assertEquals(6, list.getAdapter().getItemCount());
        // The second page must come from the section's full listing endpoint, requested after the
        // scroll.
        assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /f/stubpid/allMovies"));
    }

    @Test
    public void genreFilterNarrowsTheSection() {
        SeeAllSearchResults dialog = openSeeAll("a", "Movies");
        // Tapping the filter header opens the panel that holds the genre spinner.
        dialog.getView().findViewById(R.id.filter_header).performClick();
        SocialScreens.idle(5);
        Spinner genre = (Spinner) dialog.getView().findViewById(R.id.genre_filter);
        assertNotNull(genre);
        // genreFilter of the metadata: All, Action, Comedy, ...
        genre.setSelection(1);
        SocialScreens.idle(5);
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.program_list);
        // The adapter may be swapped while the filtered query runs, so the wait checks for null
        // first and then for the two movies of the chosen genre.
        SocialScreens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        List<String> texts = SocialScreens.texts(dialog.getView());
        System.out.println(texts);
        assertEquals(2, list.getAdapter().getItemCount());
        // The narrowed list must include this title, one of the movies of the selected genre.
        assertTrue(texts.toString(), texts.contains("Monsoon Run"));
    }
}
