/*
 * Tests the movie page against the stub server. open fetches the program with AppReady.program,
 * has MovieDetailsActivity.start build the intent as the app does, and launches it; tests then
 * wait for loaded text before asserting. They cover the page content and similar movies, the
 * watchlist state for a signed-in user, the player intents for trailer and play, and sharing,
 * which must request a short link from the server and hand it to the share chooser. server is set
 * anew in setUp and is used both to build expected URLs and to count requests.
 */
package tv.accedo.astro.detailpage.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.player.Playback;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.WatchListRepository;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppReady.start();
    }

    private MovieDetailsActivity open(String guid) throws Exception {
        Intent intent = AppReady.startedBy(host -> {
            try {
                // AppReady.program can be interrupted; the exception is rethrown as an
                // AssertionError so an interrupted fetch fails the test.
                MovieDetailsActivity.start(host, AppReady.program(guid), false);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return AppReady.launch(intent);
    }

    @Test
    public void showsTheMovieAndOtherMoviesOfItsGenre() throws Exception {
        MovieDetailsActivity page = open("1001");

        // The page loads asynchronously, so the texts are read only once Night Market has
        // appeared.
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Night Market")));
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("The Last Harbour"));
        assertTrue(texts.toString(), texts.contains("2019"));
        assertTrue(texts.toString(), texts.contains("A retired ferry captain takes one final crossing to bring his estranged daughter home."));
        assertTrue(texts.toString(), texts.contains("Watch trailer"));
        // Similar movies: the other Drama movie of the catalogue, not this one again, nor a comedy.
        assertEquals(1, texts.stream().filter("The Last Harbour"::equals).count());
        assertFalse(texts.toString(), texts.contains("Laugh Track"));
        assertEquals("1001", page.getCurrentProgram().getGuid());
        // A movie has no episodes to step through.
        assertEquals(android.view.View.GONE, page.findViewById(com.tribe.mytribe.R.id.previous_episode).getVisibility());
        assertEquals(android.view.View.GONE, page.findViewById(com.tribe.mytribe.R.id.next_episode).getVisibility());
    }

    @Test
    public void aSignedInUsersWatchlistMarksTheMovie() throws Exception {
        // The sign-in is undone in the finally block so later tests run as a guest even when an
        // assertion here fails.
        Playback.signIn(Playback.SUBSCRIBER);
        try {
            // await blocks until 1004 is on the watchlist, so the page opened next finds it there.
            UserListItem added = Playback.await(WatchListRepository.getInstance()
                    .addToList(new NetworkComponent().getResolverProvider(), "1004"));

            MovieDetailsActivity listed = open("1004");
            // For 1004, listed before opening, getProgramData().isEnabled() must become true; for
            // 1006, never added, it stays false.
            assertTrue(AppReady.idleUntil(10000, () -> listed.getCurrentProgram() != null && listed.getProgramData().isEnabled()));
            // The page must carry the user-list item id returned by the add call.
            assertEquals(added.getId(), listed.getCurrentProgram().getUserListItemId());

            MovieDetailsActivity other = open("1006");
            assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(other).contains("Ocean Deep")));
            assertFalse(other.getProgramData().isEnabled());
        } finally {
            Playback.signOut();
        }
    }

    @Test
    public void watchTrailerOpensThePlayerOnThePreview() throws Exception {
        MovieDetailsActivity page = open("1002");
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Watch trailer")));

        AppReady.tapText(page, "Watch trailer");

        Intent[] next = new Intent[1];
        // Starting the trailer is asynchronous, so the started intent is polled for, unlike the
        // play button below.
        assertTrue(AppReady.idleUntil(10000, () -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isTrailer", false));
        // The trailer URL is built from the program guid: media/trailers/1002/master.m3u8 under
        // the server base.
        assertEquals(server.baseUrl() + "media/trailers/1002/master.m3u8", next[0].getStringExtra("uri"));
    }

    @Test
    public void playOpensThePlayerForTheMovie() throws Exception {
        MovieDetailsActivity page = open("1002");
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Monsoon Run")));

        page.findViewById(com.tribe.mytribe.R.id.play_media).performClick();

        // No waiting here: the player intent is expected to be started directly by the click.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A share target installed on the device. */
    private static ComponentName chatApp() throws IntentFilter.MalformedMimeTypeException {
        // Registers an activity for ACTION_SEND of text/plain, so the package manager can resolve
        // at least one share target.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // The default category is added because implicit intents resolve only to filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);
        return chat;
    }

    @Test
    public void theSharingOverlayShowsByItsCountDownAndSharesTheShortLink() throws Exception {
        // The registered component is not needed here, only its presence.
        chatApp();
        MovieDetailsActivity page = open("1005");
        assertTrue(AppReady.idleUntil(10000, () -> page.getCurrentProgram() != null));
        android.support.v4.app.Fragment overlay = page.getSupportFragmentManager().findFragmentById(com.tribe.mytribe.R.id.social_sharing_overlay);
        assertTrue(String.valueOf(overlay), overlay instanceof SocialSharingFragment);
        // The config's count-down (0) is reached at once.
        assertEquals(android.view.View.VISIBLE, overlay.getView().getVisibility());
        // The request count before the tap lets requestsSince see only the requests the tap
        // caused.
        int before = server.requests().size();

        android.widget.TextView share = overlay.getView().findViewById(com.tribe.mytribe.R.id.btn_share);
        assertEquals("Share", share.getText().toString());
        share.performClick();

        assertTrue(AppReady.idleUntil(10000, () -> AppReady.requestsSince(server, before).contains("POST /setup/slinky.php")));
        // nextAction gives null while nothing has started; String.valueOf turns that into "null",
        // so the comparison stays false until the chooser appears.
        assertTrue(AppReady.idleUntil(5000, () -> Intent.ACTION_CHOOSER.equals(String.valueOf(nextAction(page)))));
    }

    private static String nextAction(android.app.Activity page) {
        // Reading the next started activity removes it from the shadow's queue.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    @Test
    public void shareHandsTheShortLinkToTheShareSheet() throws Exception {
        ComponentName chat = chatApp();
        MovieDetailsActivity page = open("1003");
        assertTrue(AppReady.idleUntil(10000, () -> page.getCurrentProgram() != null));
        // Snapshot of the request count, so the slinky request below must come from the share tap.
        int before = server.requests().size();

        page.shareButton.performClick();

        Intent[] chooser = new Intent[1];
        assertTrue(AppReady.idleUntil(10000, () -> (chooser[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null));
        assertTrue(AppReady.requestsSince(server, before).contains("POST /setup/slinky.php"));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; it must be addressed to the
        // registered chat app and carry the short link as text.
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chat, shared.getComponent());
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(server.baseUrl() + "s/"));
        // The short link leads to the long one, which carries the program's tribe:// link.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertTrue(connection.getHeaderField("Location"), connection.getHeaderField("Location")
                .contains("deeplink=" + java.net.URLEncoder.encode("tribe://programDetail/?id=1003", "UTF-8")));
    }
}
