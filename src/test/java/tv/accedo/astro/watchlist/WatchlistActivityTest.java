/*
 * Runs the watch list against the stub server that SocialScreens starts, signed in as a subscriber
 * whose list has loaded before each test begins. Helpers look up a program, add a guid through
 * WatchListRepository, open WatchlistActivity until a given title shows, and count logged
 * requests. Replies arrive asynchronously, so each check first polls with SocialScreens.waitFor
 * for up to ten seconds.
 */
package tv.accedo.astro.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.view.View;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.WatchListRepository;

/**
 * The watch list as a signed-in user fills it: the watchlist entry of a movie page's button, the
 * list the drawer opens (a plain intent for WatchlistActivity, NavigationRouter), its row menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    /**
     * Set in setUp from SocialScreens.start and read by count and the request checks.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        SocialScreens.signIn(SocialScreens.SUBSCRIBER_FB);
        // the login's refresh loads the list
        SocialScreens.waitFor(() -> ((rx.subjects.BehaviorSubject<?>) WatchListRepository.getInstance().asObservable()).hasValue(), 10000);
    }

    private static BaseProgram program(String guid) {
        // A one-slot array lets the lambda hand the program out. Errors are ignored, so a failed
        // lookup leaves the slot null and fails the assertion below.
        final BaseProgram[] found = new BaseProgram[1];
        ThePlatformRepository.getInstance().observeProgram(guid).subscribe(p -> found[0] = p, e -> { });
        SocialScreens.waitFor(() -> found[0] != null, 10000);
        assertNotNull(found[0]);
        return found[0];
    }

    private WatchlistActivity openWatchlist(String expectedTitle) {
        WatchlistActivity activity = SocialScreens.open(WatchlistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WatchlistActivity.class));
        // The title appears only once the list's data has loaded, so its presence marks the screen
        // as ready.
        SocialScreens.waitFor(() -> AppReady.findText(activity.getWindow().getDecorView(), expectedTitle) != null, 10000);
        return activity;
    }

    @Test
    public void moviePageAddsToTheWatchlist() {
        // A bare Activity only hosts the launch: its shadow captures the intent that
        // MovieDetailsActivity.start builds, and the details screen is then opened from that
        // intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MovieDetailsActivity.start(host, program("1006"), false);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        MovieDetailsActivity details = SocialScreens.open(MovieDetailsActivity.class, intent);
        SocialScreens.waitFor(() -> SocialScreens.texts(details).contains("Ocean Deep"), 10000);
        details.findViewById(R.id.detail_add_to_watchlist).performClick();
        SocialScreens.choose("Add to Watchlist");
        SocialScreens.waitFor(() -> WatchListRepository.getInstance().containsItem("1006"), 10000);
        // The exact path is expected here, with nothing after the trailing slash.
        assertTrue(server.requests().contains("POST /userprofile/data/UserListItem/"));
        assertTrue(WatchListRepository.getInstance().containsItem("1006"));

        WatchlistActivity watchlist = openWatchlist("Ocean Deep");
        assertNotNull(SocialScreens.texts(watchlist).toString(), AppReady.findText(watchlist.getWindow().getDecorView(), "Ocean Deep"));
    }

    /** Adds through the repository, as the row menu's ADD_TO_WATCHLIST does; the error, if any. */
    private static Throwable add(String guid) {
        // The slot holds either the added item or the error, so non-null means the call has ended
        // either way; instanceof then tells which.
        final Object[] result = new Object[1];
        WatchListRepository.getInstance().addToList(tv.accedo.astro.repository.AuthRepository.getInstance().userListApi.get(), guid)
                .subscribe(item -> result[0] = item, e -> result[0] = e);
        SocialScreens.waitFor(() -> result[0] != null, 10000);
        assertNotNull(result[0]);
        return result[0] instanceof Throwable ? (Throwable) result[0] : null;
    }

    @Test
    public void rowMenuRemovesFromTheWatchlist() {
        assertEquals(null, add("1004"));
        // Baseline for the wait below: the screen's reloads on resume show up as at least two
        // further GETs of this path.
        int loads = count("GET /userprofile/data/UserListItem/");
        WatchlistActivity watchlist = openWatchlist("Laugh Track");
        // the screen reloads both lists on resume; a reply that lands after the removal would bring the row back
        SocialScreens.waitFor(() -> count("GET /userprofile/data/UserListItem/") >= loads + 2, 10000);
        // Extra idle rounds give those replies time to be applied before the row is removed.
        SocialScreens.idle(10);
        View row = AppReady.findText(watchlist.getWindow().getDecorView(), "Laugh Track");
        assertNotNull(SocialScreens.texts(watchlist).toString(), row);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.anchor_view).performClick();
        SocialScreens.choose("Remove from Watchlist");

        SocialScreens.waitFor(() -> !WatchListRepository.getInstance().containsItem("1004"), 10000);
        // Only the prefix is matched, since the DELETE path goes on after the list path.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("DELETE /userprofile/data/UserListItem/")));
        assertFalse(WatchListRepository.getInstance().containsItem("1004"));
        // The repository changes before the screen redraws, so the row's removal is awaited on its
        // own.
        SocialScreens.waitFor(() -> AppReady.findText(watchlist.getWindow().getDecorView(), "Laugh Track") == null, 10000);
        assertEquals(null, AppReady.findText(watchlist.getWindow().getDecorView(), "Laugh Track"));
    }

    @Test
    public void aProgramAlreadyInTheWatchlistIsRefused() {
        assertEquals(null, add("1003"));
        // Counted after the first add, so an unchanged count after the second add shows the
        // duplicate was refused without a POST.
        int posts = count("POST /userprofile/data/UserListItem/");
        Throwable again = add("1003");
        assertTrue(String.valueOf(again), again instanceof tv.accedo.astro.repository.BaseUserListRepository.UserListItemAlreadyAddedException);
        assertEquals("nothing sent for the duplicate", posts, count("POST /userprofile/data/UserListItem/"));
    }

    /**
     * Counts exact matches only, so request lines with anything after the given path are not
     * counted.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }
}
