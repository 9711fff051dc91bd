package tv.accedo.astro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.channel.SportsActivity;
import tv.accedo.astro.channel.youtubevideo.YouTubeVideosActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.specialcollection.SpecialCollectionDetailPageActivity;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;

/**
 * A tribe:// link reaches home in the "app_link" extra (SplashActivity.openHome ->
 * HomeActivity.start(activity, intent)); home hands it to DeepLinkHandler when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    /**
     * Station ids are full URLs: links carry STATION plus a number, URL-encoded, and the tests
     * expect the decoded form back in the extra.
     */
    private static final String STATION = "http://data.entertainment.tv.theplatform.com/entertainment/data/Station/";

    @Before
    public void setUp() throws Exception {
        // Prepares the app environment before each test; the server it returns is not needed here.
        AppReady.start();
    }

    @After
    public void tearDown() {
        // Static fields outlive each test's activities, so they are reset here rather than left to
        // whatever the last test set.
        BaseNavigationActivity.viewUtils = null;
        // The playlist screen clears its launch guard when it resumes; here it is never started.
        PlayListDetailsActivity.isLaunching = false;
    }

    @Test
    public void aChannelLinkOpensTheChannelPageWithThatChannel() throws Exception {
        // The id is URL-encoded because it holds its own slashes and colon; the handler must
        // decode it, as the extra is compared with the plain id.
        Intent next = follow("tribe://channels/?id=" + URLEncoder.encode(STATION + "501", "UTF-8"));

        assertEquals(ChannelsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(STATION + "501", next.getStringExtra("selected_channel_id"));
    }

    @Test
    public void aSportsChannelLinkOpensTheSportsPage() throws Exception {
        // The link has the same shape as in the channel test, and only the station number differs
        // (503 instead of 501), so the sports screen is chosen by the channel itself, not by the
        // link path.
        Intent next = follow("tribe://channels/?id=" + URLEncoder.encode(STATION + "503", "UTF-8"));

        assertEquals(SportsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(STATION + "503", next.getStringExtra("selected_channel_id"));
    }

    @Test
    public void aProgramLinkOpensThatProgramsDetails() throws Exception {
        // autoplay=true in the query must arrive as the boolean needAutoPlay extra.
        Intent next = follow("tribe://programDetail/?id=1006&autoplay=true");

        assertEquals(MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1006", next.getStringExtra("SHOW_GUID"));
        assertTrue(next.getBooleanExtra("needAutoPlay", false));
    }

    @Test
    public void aPlaylistLinkOpensThePlaylist() throws Exception {
        Intent next = follow("tribe://playlistDetail/?id=5001");

        assertEquals(PlayListDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCollectionLinkOpensThatCollection() throws Exception {
        Intent next = follow("tribe://collection/?id=7001");

        assertEquals(SpecialCollectionDetailPageActivity.class.getName(), next.getComponent().getClassName());
        // The collection id is expected in both extras.
        assertEquals("7001", next.getStringExtra("extraProductId"));
        assertEquals("7001", next.getStringExtra("SHOW_GUID"));
    }

    @Test
    public void aYouTubeLinkOpensTheVideoInItsRail() throws Exception {
        Intent next = follow("tribe://youtube/?id=9102");

        assertEquals(YouTubeVideosActivity.class.getName(), next.getComponent().getClassName());
        // Only the presence of the selected item is checked, not its contents.
        assertNotNull(next.getSerializableExtra("selected_youtube_item"));
    }

    @Test
    public void anyOtherPageOfTheAppOpensThroughTheMenuRouter() throws Exception {
        // A path with no dedicated target is handed to AstroActivity unchanged, as extraAppPath.
        Intent next = follow("tribe://settings");

        assertEquals(AstroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tribe://settings", next.getStringExtra("extraAppPath"));
    }

    @Test
    public void aProfileLinkAsksAGuestToLogInAndOpensNothing() throws Exception {
        HomeActivity home = openHomeWithLink("tribe://userProfile/?id=1");
        // The condition is never true, so this just idles the full 3000 ms to give the link time
        // to be handled before checking that nothing started.
        AppReady.idleUntil(3000, () -> false);

        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** Opens home with the link and returns the screen the link opens from there. */
    private Intent follow(String link) throws Exception {
        HomeActivity home = openHomeWithLink(link);
        // A one-slot array lets the polling lambda store the intent it saw; a plain local could
        // not be assigned inside it.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll keeps what it read;
        // 30000 ms is the upper bound before the test fails.
        assertTrue("the link opened nothing", AppReady.idleUntil(30000,
                () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
        return next[0];
    }

    private static HomeActivity openHomeWithLink(String link) {
        // A bare activity stands in as the caller so its shadow captures the intent
        // HomeActivity.start fires.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent source = new Intent(caller, HomeActivity.class).putExtra("app_link", link).putExtra("isFromFB", false);
        HomeActivity.start(caller, source);
        // Home is launched with the very intent HomeActivity.start built, so it sees the extras as
        // the app would deliver them.
        return AppReady.launch(HomeActivity.class, shadowOf(caller).getNextStartedActivity()).get();
    }
}
