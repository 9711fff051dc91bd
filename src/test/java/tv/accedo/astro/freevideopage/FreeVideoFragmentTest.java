package tv.accedo.astro.freevideopage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.channel.youtubevideo.YouTubeVideosActivity;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.navigation.NavigationRouter;

/** The free video page as the menu opens it, on the YouTube landing the served config names. */
@RunWith(RobolectricTestRunner.class)
public class FreeVideoFragmentTest {

    /**
     * The page host for the free video link, opened anew before each test.
     */
    private AstroActivity page;

    @Before
    public void setUp() throws Exception {
        AppReady.start();
        // The page is reached through NavigationRouter.openPage, as the menu does, and launch
        // brings up the activity that call starts.
        page = AppReady.launch(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://freeVideo", null)));
        // Waits up to 10000 ms for the last trailer of the first band. If it never appears, setUp
        // fails before any test runs.
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Kite Season - Trailer")));
    }

    @Test
    public void showsTheLandingBandsWithTheirVideos() throws Exception {
        List<String> texts = AppReady.texts(page);
        // In the flattened text list a band's title comes just before its first video, so the
        // entry one before the first trailer must be the band title.
        assertEquals("TRAILERS", texts.get(texts.indexOf("The Last Harbour - Trailer") - 1));
        assertTrue(texts.indexOf("The Last Harbour - Trailer") < texts.indexOf("Monsoon Run - Trailer"));
        assertTrue(texts.indexOf("Monsoon Run - Trailer") < texts.indexOf("Kite Season - Trailer"));

        RecyclerView bands = page.findViewById(com.tribe.mytribe.R.id.rv_free_video);
        // Lower bands may not be laid out yet, so each is scrolled into view and waited for before
        // its title and first video are checked.
        assertEquals(3, bands.getAdapter().getItemCount());
        bands.scrollToPosition(2);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Jakarta Derby Highlights")));
        assertTrue(AppReady.texts(page).contains("SPORTS HIGHLIGHTS"));
        bands.scrollToPosition(1);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Island Kitchen: Sambal in Five Minutes")));
        assertTrue(AppReady.texts(page).contains("ISLAND KITCHEN EXTRAS"));
    }

    @Test
    public void aVideoOpensTheYouTubePageWithItsBand() {
        // The second trailer of the first band is tapped, so the checks below can tell the
        // selected item from the rest of the rail.
        AppReady.tapText(page, "Monsoon Run - Trailer");

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(YouTubeVideosActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the tapped item under "selected_youtube_item" and its whole
        // band under "selected_youtube_rails".
        YouTubeItem selected = (YouTubeItem) next.getSerializableExtra("selected_youtube_item");
        assertEquals("trlMonsoon1", selected.getId());
        @SuppressWarnings("unchecked")
        List<YouTubeItem> rail = (List<YouTubeItem>) next.getSerializableExtra("selected_youtube_rails");
        // The rail holds all three trailers in band order, so its first entry is the first
        // trailer, not the tapped one.
        assertEquals(3, rail.size());
        assertEquals("The Last Harbour - Trailer", rail.get(0).getTitle());
    }
}
