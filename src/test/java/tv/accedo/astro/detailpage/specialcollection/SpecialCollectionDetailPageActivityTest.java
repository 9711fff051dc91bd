/*
 * Tests the special collection page. open builds a minimal Product holding only an id and a guid,
 * routes it through NavigationRouter.openProduct as a collection tile does, and launches the page
 * that call starts. One test checks the title, description, availability, programmes in the grid,
 * other collections at the grid's end, and that tapping a programme opens its movie page; the
 * other checks that an unknown collection id ends in a shown error dialog instead of content.
 */
package tv.accedo.astro.detailpage.specialcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.navigation.NavigationRouter;

@RunWith(RobolectricTestRunner.class)
public class SpecialCollectionDetailPageActivityTest {

    @Before
    public void setUp() throws Exception {
        AppReady.start();
    }

    /** As a collection tile opens it (NavigationRouter.openProduct). */
    private SpecialCollectionDetailPageActivity open(String guid) {
        // The id is the full product URL ending in the guid, e.g. .../Product/7001 for 7001; Gson
        // leaves every other field unset.
        Product product = new com.google.gson.Gson().fromJson("{\"id\": \"http://data.product.theplatform.com/product/data/Product/"
                + guid + "\", \"guid\": \"" + guid + "\"}", Product.class);
        Intent intent = AppReady.startedBy(host -> NavigationRouter.openProduct(host, product));
        return AppReady.launch(intent);
    }

    @Test
    public void showsTheCollectionItsProgrammesAndTheOtherCollections() throws Exception {
        SpecialCollectionDetailPageActivity page = open("7001");

        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Kite Season")));
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("Family Favourites"));
        assertTrue(texts.toString(), texts.contains("Films and shows for the whole family."));
        assertTrue(texts.toString(), texts.contains("Available until 31 December 2099"));
        assertTrue(texts.toString(), texts.contains("Laugh Track"));

        android.support.v7.widget.RecyclerView grid = page.findViewById(com.tribe.mytribe.R.id.grid);
        // Scrolls to the last position so the grid binds its final items, where the other
        // collections appear.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Action Pack")));

        // Scrolls back so the Kite Season tile is bound again before it is tapped.
        grid.scrollToPosition(0);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Kite Season")));
        AppReady.tapText(page, "Kite Season");
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The Kite Season tile opens the movie page for program 1003.
        assertEquals("1003", next.getStringExtra("SHOW_GUID"));
    }

    @Test
    public void anUnknownCollectionEndsInTheErrorDialog() throws Exception {
        SpecialCollectionDetailPageActivity page = open("7999");

        // Polled because the failed lookup ends in the dialog only after the request completes;
        // the dialog must exist and be showing.
        assertTrue(AppReady.idleUntil(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // No availability text means the collection's details were never shown.
        assertFalse(AppReady.texts(page).contains("Available until"));
    }
}
