package tv.accedo.astro.catalogerror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.navigation.AstroActivity;

/** A detail page whose program the catalogue no longer holds (a stale tile or link). */
@RunWith(RobolectricTestRunner.class)
public class CatalogErrorFragmentTest {

    private MovieDetailsActivity page;

    @Before
    public void setUp() throws Exception {
        AppReady.start();
        Movie gone = new Movie();
        gone.setId("http://data.entertainment.tv.theplatform.com/entertainment/data/Program/1999");
        gone.setGuid("1999");
        // startedBy records the intent that MovieDetailsActivity.start builds, and launch starts
        // the page from it.
        page = AppReady.launch(AppReady.startedBy(host -> MovieDetailsActivity.start(host, gone, false)));
        // Waits for both the fragment and "Laugh Track", the fourth suggestion, so the tests begin
        // only once the suggestions are on screen.
        assertTrue(AppReady.idleUntil(10000, () -> errorFragment() != null && AppReady.texts(page).contains("Laugh Track")));
    }

    private CatalogErrorFragment errorFragment() {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Only fragments that are added count; one that is held by the manager but detached is
            // skipped.
            if (f instanceof CatalogErrorFragment && f.isAdded()) return (CatalogErrorFragment) f;
        }
        return null;
    }

    @Test
    public void aMissingMovieShowsTheErrorWithOtherMovies() {
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("Sorry, This movie is not available right now."));
        assertTrue(texts.toString(), texts.contains("More movies you may like"));
        // The first four movies of the catalogue.
        for (String title : new String[]{"The Last Harbour", "Monsoon Run", "Kite Season", "Laugh Track"}) {
            assertTrue(texts.toString(), texts.contains(title));
        }
    }

    @Test
    public void showAllOpensTheMoviesListingAndATileItsMovie() throws Exception {
        android.support.v7.widget.RecyclerView grid = page.findViewById(com.tribe.mytribe.R.id.listView);
        // Scrolls to the last row so that the "Show all movies" row is bound and its text becomes
        // findable.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Show all movies")));
        AppReady.tapText(page, "Show all movies");
        Intent listing = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(AstroActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("tribe://movies", listing.getStringExtra("extraAppPath"));

        // Scrolls back to the top so the suggestion tiles are bound again before one is tapped.
        grid.scrollToPosition(0);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Laugh Track")));
        AppReady.tapText(page, "Laugh Track");
        Intent movie = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        // The tapped tile passes its movie's guid, 1004 for "Laugh Track", rather than the missing
        // program's guid.
        assertEquals("1004", movie.getStringExtra("SHOW_GUID"));
    }
}
