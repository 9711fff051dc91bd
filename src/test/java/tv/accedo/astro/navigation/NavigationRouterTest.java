package tv.accedo.astro.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.channel.SportsActivity;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.home.HomeFragment;
import tv.accedo.astro.onboarding.CouponFragment;
import tv.accedo.astro.playlist.PlayListActivity;
import tv.accedo.astro.profile.MyProfileActivity;
import tv.accedo.astro.recentlywatch.RecentlyWatchedActivity;
import tv.accedo.astro.watchlist.WatchlistActivity;

/** Where each tribe:// page of the menu goes, routed from a screen with the drawer (home). */
@RunWith(RobolectricTestRunner.class)
public class NavigationRouterTest {

    /**
     * The drawer screen every link is routed from, launched anew before each test.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppReady.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(caller);
        home = AppReady.launch(HomeActivity.class, shadowOf(caller).getNextStartedActivity()).get();
        // Runs the looper for 300 ms so home's own startup launches are recorded before they are
        // drained.
        AppReady.idleUntil(300, () -> false);
        // Each getNextStartedActivity call removes the intent it returns, so the empty loop
        // empties the queue.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Only what the router opens below counts.
        }
    }

    @Test
    public void pagesWithTheirOwnScreenOpenThatScreenWithTheLink() {
        assertOpens("tribe://channels", ChannelsActivity.class);
        assertOpens("tribe://sports", SportsActivity.class);
        assertOpens("tribe://watchlist", WatchlistActivity.class);
        assertOpens("tribe://recentlywatched", RecentlyWatchedActivity.class);
        assertOpens("tribe://userProfile", MyProfileActivity.class);
        // The playlist link also opens the user's own lists, with isMine set to true.
        Intent playlists = assertOpens("tribe://playlist", PlayListActivity.class);
        assertTrue(playlists.getBooleanExtra("isMine", false));
    }

    @Test
    public void pagesWithoutAScreenOpenInThePageHost() throws Exception {
        for (String link : new String[]{"tribe://settings", "tribe://movies", "tribe://tvshows/all", "tribe://freeVideo", "tribe://webpage/help"}) {
            Intent host = assertOpens(link, AstroActivity.class);
            assertEquals(link, host.getStringExtra("extraAppPath"));
        }
    }

    @Test
    public void thePageHostShowsTheHomePageForALinkItDoesNotKnow() throws Exception {
        NavigationRouter.openPageInNavigation(home, "tribe://nowhere");
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The host started for the unknown link is launched, and after 500 ms its main container
        // must hold a HomeFragment.
        AstroActivity host = AppReady.launch(AstroActivity.class, intent).get();
        AppReady.idleUntil(500, () -> false);

        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(String.valueOf(page), page instanceof HomeFragment);
    }

    @Test
    public void theCouponOpensAsADialogOverTheCurrentScreen() throws Exception {
        NavigationRouter.openPageInNavigation(home, "tribe://coupon");
        AppReady.idleUntil(300, () -> false);

        // The coupon fragment is found by the tag "key" on home's own fragment manager, and no
        // activity is started.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("key") instanceof CouponFragment);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aProgramOpensTheDetailsOfItsType() {
        // Movie, series and episode types map to the movie, show and episode details screens.
        NavigationRouter.openProgram(home, program("1006", "movie"), true);
        assertEquals(MovieDetailsActivity.class.getName(), next().getComponent().getClassName());
        NavigationRouter.openProgram(home, program("1101", "series"), false);
        assertEquals(ShowDetailPageActivity.class.getName(), next().getComponent().getClassName());
        NavigationRouter.openProgram(home, program("1111", "episode"), false);
        assertEquals(EpisodeDetailsActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Routes the link and checks the started screen's class and its extraAppPath, then returns the
     * intent for further extra checks.
     */
    private Intent assertOpens(String link, Class<? extends Activity> screen) {
        NavigationRouter.openPageInNavigation(home, link);
        Intent intent = next();
        assertNotNull(link + " opened nothing", intent);
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("extraAppPath"));
        return intent;
    }

    /**
     * Removes and returns the next intent home started, or null when there is none.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The id is a full data URL ending in the guid, and the guid is set on its own as well.
     */
    private static BaseProgram program(String id, String type) {
        BaseProgram program = new BaseProgram();
        program.setId("http://data.entertainment.tv.theplatform.com/entertainment/data/Program/" + id);
        program.setGuid(id);
        program.setProgramType(type);
        return program;
    }
}
