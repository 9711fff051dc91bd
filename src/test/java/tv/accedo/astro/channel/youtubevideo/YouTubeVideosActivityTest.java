/*
 * Opens the free-videos page through the router, taps a trailer tile, and then launches the
 * activity that tap started as the page under test. The tests check that a YouTube player fragment
 * appears with the chosen title, its description and a three-item list, and that tapping another
 * item in the list changes the shown title and brings in a new player fragment.
 */
package tv.accedo.astro.channel.youtubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.player.YoutubePlayerFragment;

/** The YouTube videos page as a free-video tile opens it, with that tile's band as the list. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeVideosActivityTest {

    private YouTubeVideosActivity page;

    @Before
    public void setUp() throws Exception {
        AppReady.start();
        // Waits for the tile's title before tapping, because the page fills in asynchronously.
        AstroActivity freeVideos = AppReady.launch(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://freeVideo", null)));
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(freeVideos).contains("Monsoon Run - Trailer")));
        AppReady.tapText(freeVideos, "Monsoon Run - Trailer");
        // Under Robolectric the tap only records the intent; launching it by hand gives the page
        // under test.
        page = AppReady.launch(Shadows.shadowOf(freeVideos).getNextStartedActivity());
    }

    private Fragment player() {
        return page.getSupportFragmentManager().findFragmentByTag("PLAYER_TAG");
    }

    private String shownTitle() {
        return ((android.widget.TextView) page.findViewById(com.tribe.mytribe.R.id.tv_content_title)).getText().toString();
    }

    @Test
    public void playsTheChosenVideoWithTheBandBelow() throws Exception {
        assertTrue(AppReady.idleUntil(5000, () -> player() instanceof YoutubePlayerFragment));
        assertEquals("Monsoon Run - Trailer", shownTitle());
        assertTrue(AppReady.texts(page).contains("First look at Monsoon Run."));
        android.support.v7.widget.RecyclerView list = page.findViewById(com.tribe.mytribe.R.id.channellist);
        // Three items: the band the tapped tile belongs to.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void anotherVideoOfTheListTakesItsPlace() throws Exception {
        assertTrue(AppReady.idleUntil(5000, () -> player() instanceof YoutubePlayerFragment));
        // Kept so the test can show that the player afterwards is a new fragment instance, not the
        // same one.
        Fragment first = player();

        AppReady.tapText(page, "The Last Harbour - Trailer");

        assertTrue(AppReady.idleUntil(5000, () -> "The Last Harbour - Trailer".equals(shownTitle())));
        // Both conditions are rechecked on each poll, since the player swap may finish after the
        // title has changed.
        assertTrue(AppReady.idleUntil(5000, () -> player() instanceof YoutubePlayerFragment && player() != first));
        assertTrue(AppReady.texts(page).contains("First look at The Last Harbour."));
    }
}
