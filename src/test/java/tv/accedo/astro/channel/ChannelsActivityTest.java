/*
 * Drives the channel and sports listing pages through the app's router against the stub server,
 * and checks their rows against a schedule the test fetches from the same server. setUp starts the
 * app and clears the remembered station id, so each test begins with no channel chosen. open
 * launches a page and waits until its list adapter holds at least the wanted number of rows.
 * scheduleAt rebuilds, per station id, the current title, next title and next start time as the
 * page should show them, so assertions compare against the server's data rather than fixed
 * strings. Other tests cover schedule parsing directly, the login overlay for a channel outside
 * the guest's tiers, the sports feed, and the concurrency overlay when the same account holds a
 * stream lock from another client.
 */
package tv.accedo.astro.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.concurrency.ConcurrencyFragment;
import tv.accedo.astro.concurrency.LoginOverlayFragment;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.player.Playback;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.repository.AuthRepository;

/** The live channel pages as the menu and channel tiles open them, on the server's stations and schedule. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

    /**
     * Prefix of every station id in the schedule; appending the number gives the full id, e.g.
     * STATION + "501" is both the key scheduleAt uses and the value stored under USER_STATION_ID.
     */
    private static final String STATION = "http://data.entertainment.tv.theplatform.com/entertainment/data/Station/";

    /**
     * Kept so tests can build request URLs from its base URL and count the requests it has logged.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test; every page opened in the test talks to the server returned
        // here.
        server = AppReady.start();
        // As on a fresh install: no channel chosen before (the preference outlives the pages).
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).remove("USER_STATION_ID");
    }

    /**
     * Generic so callers get the concrete page type without a cast. rows is a floor, not an exact
     * count: the test fails only if fewer than rows items appear within 10 seconds.
     */
    private static <T extends Activity> T open(Intent intent, int rows) throws Exception {
        T page = AppReady.launch(intent);
        // idleUntil's result is asserted, so a timeout fails here rather than in a later row
        // lookup.
        assertTrue(AppReady.idleUntil(10000, () -> adapter(page).getItemCount() >= rows));
        return page;
    }

    /**
     * Casts whatever adapter the channel list holds, so a list backed by another adapter type
     * fails here with a ClassCastException.
     */
    private static ChannelListAdapter adapter(Activity page) {
        RecyclerView list = page.findViewById(com.tribe.mytribe.R.id.channellist);
        return (ChannelListAdapter) list.getAdapter();
    }

    /**
     * Names in adapter order, read through selectInternal, so they reflect the adapter's data
     * rather than which rows are bound on screen.
     */
    private static List<String> channelNames(Activity page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(page).getItemCount(); i++) names.add(adapter(page).selectInternal(i).getChannelName());
        return names;
    }

    /**
     * Returns null when no fragment with that tag is attached, which the tests use to assert that
     * the player is absent.
     */
    private static Fragment playerArea(Activity page, String tag) {
        return ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** What the server's schedule says is on now and next, by station id, for the moment asked. */
    private Map<String, String[]> scheduleAt(long now) throws Exception {
        // Asks for a twelve-hour window from now, in milliseconds: 12 * 3600 * 1000L = 43,200,000,
        // so byListingTime runs from now to now + 43200000. The L keeps the product in long
        // arithmetic.
        URL url = new URL(server.baseUrl() + "f/stubpid/allChannelSchedule?form=json&byListingTime=" + now + "~" + (now + 12 * 3600 * 1000L));
        String body;
        // The \A delimiter makes next() return the whole body as a single token.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            body = s.next();
        }
        Map<String, String[]> onAir = new HashMap<>();
        for (JsonElement entry : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("entries")) {
            JsonObject current = null;
            JsonObject next = null;
            for (JsonElement l : entry.getAsJsonObject().getAsJsonArray("listings")) {
                JsonObject listing = l.getAsJsonObject();
                // A listing is current when the half-open range [startTime, endTime) contains now,
                // so at exactly endTime the following listing takes over. If several listings
                // match, the last one in the array wins.
                if (listing.get("startTime").getAsLong() <= now && now < listing.get("endTime").getAsLong()) current = listing;
            }
            // Stations with nothing airing at now are left out of the map, so a lookup for them
            // returns null.
            if (current == null) continue;
            for (JsonElement l : entry.getAsJsonObject().getAsJsonArray("listings")) {
                // The next programme is the listing that starts exactly when the current one ends,
                // not merely any later listing.
                if (l.getAsJsonObject().get("startTime").getAsLong() == current.get("endTime").getAsLong()) next = l.getAsJsonObject();
            }
            // Formats with pattern h.mma in the US locale, e.g. "9.30PM", then lowercases the
            // marker to "9.30pm". SimpleDateFormat uses the JVM's default time zone.
            String nextTime = new SimpleDateFormat("h.mma", Locale.US).format(new Date(next.get("startTime").getAsLong()))
                    .replace("AM", "am").replace("PM", "pm");
            // The array holds the current title, the next title and the next start time, which the
            // tests read as indexes 0, 1 and 2.
            onAir.put(entry.getAsJsonObject().get("id").getAsString(), new String[]{
                    current.getAsJsonObject("program").get("title").getAsString(),
                    next.getAsJsonObject("program").get("title").getAsString(), nextTime});
        }
        return onAir;
    }

    @Test
    public void listsTheStationsWithWhatIsOnNowAndNext() throws Exception {
        // Taken before launch, so that a programme boundary crossed while the page loads can still
        // be matched.
        long opened = System.currentTimeMillis();
        // Waits for four rows, the count the names assertion below expects.
        ChannelsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://channels", null)), 4);
        Map<String, String[]> onAir = scheduleAt(System.currentTimeMillis());
        // Should a programme have ended while the page loaded, the page may show either side of it.
        Map<String, String[]> onAirWhenOpened = scheduleAt(opened);

        // The linear and sports stations (the ad-hoc one airs nothing), then the YouTube live channel.
        assertEquals(java.util.Arrays.asList("Tribe One", "Tribe Movies", "Tribe Sports", "Tribe News Live"), channelNames(page));
        // Only the three scheduled stations are compared with the schedule; the fourth row is
        // checked for its source type further down.
        for (int i = 0; i < 3; i++) {
            ChannelItem channel = adapter(page).selectInternal(i);
            String[] expected = onAir.get(channel.getChannelId());
            // For each row, the opening-time schedule is expected when the row's current title
            // matches it, and the later schedule otherwise. E.g. if a programme on Tribe One ended
            // during loading, a row still showing the old title matches the opening snapshot.
            if (onAirWhenOpened.get(channel.getChannelId())[0].equals(channel.getCurrentProgramTitle())) {
                expected = onAirWhenOpened.get(channel.getChannelId());
            }
            assertEquals(channel.getChannelName(), expected[0], channel.getCurrentProgramTitle());
            assertEquals(channel.getChannelName(), expected[1], channel.getNextProgramTitle());
            assertEquals(channel.getChannelName(), expected[2], channel.getNextProgramTime());
        }
        // The same either-side choice, made for station 501 in the first row; its three values
        // must then appear as visible texts on the page, not only in the adapter.
        String[] first = adapter(page).selectInternal(0).getCurrentProgramTitle().equals(onAir.get(STATION + "501")[0])
                ? onAir.get(STATION + "501") : onAirWhenOpened.get(STATION + "501");
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains(first[0]));
        // The next time is shown with a "Next at " prefix and a " :" suffix, e.g. "Next at 9.30pm
        // :".
        assertTrue(texts.toString(), texts.contains("Next at " + first[2] + " :"));
        assertTrue(texts.toString(), texts.contains(first[1]));
        // a row not playing
        RecyclerView list = page.findViewById(com.tribe.mytribe.R.id.channellist);
        // Scrolling and then waiting lets RecyclerView bind row 1, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(1);
        AppReady.idleUntil(2000, () -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 must show the "Now showing" label; on failure the message lists the row's texts.
        assertTrue(AppReady.texts(list.findViewHolderForAdapterPosition(1).itemView).toString(),
                AppReady.texts(list.findViewHolderForAdapterPosition(1).itemView).contains("Now showing"));
        assertEquals(ChannelSourceType.YOUTUBE, adapter(page).selectInternal(3).getChannelSourceType());

        // The guest holds the free tier, so the first (free) channel is played and remembered.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "PLAYER_TAG") instanceof TribePlayerFragment));
        // The played channel's full station id ends up in SecurePrefs under the key that setUp
        // clears.
        assertEquals(STATION + "501", SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).getString("USER_STATION_ID"));

        // Opened again after the player has set up its cache, the rows keep the server's words.
        ChannelsActivity again = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://channels", null)), 4);
        // Only the "Next at " prefix is checked, since the time can differ from the first launch.
        assertTrue(AppReady.texts(again).toString(), AppReady.texts(again).stream().anyMatch(t -> t.startsWith("Next at ")));
    }

    @Test
    public void theNextProgrammeIsTheEarliestUpcomingOneWithAProgramme() throws Exception {
        // Every listing below is placed relative to this instant, so the outcome does not depend
        // on the time of day.
        long now = System.currentTimeMillis();
        // 601 airs "Now" and then a listing with no programme; 602 airs nothing yet, "Soon" before "Later".
        String schedule = "{entries:[{listings:["
                + "{guid:'g-now',stationId:'601',startTime:" + (now - 60000) + ",endTime:" + (now + 60000) + ",program:{title:'Now'}},"
                + "{guid:'g-gap',stationId:'601',startTime:" + (now + 60000) + ",endTime:" + (now + 120000) + "},"
                + "{guid:'g-later',stationId:'602',startTime:" + (now + 120000) + ",endTime:" + (now + 180000) + ",program:{title:'Later'}},"
                + "{guid:'g-soon',stationId:'602',startTime:" + (now + 60000) + ",endTime:" + (now + 120000) + ",program:{title:'Soon'}}]}]}";
        // Gson reads the unquoted keys and single-quoted strings above. The listings for 602 are
        // given out of order, Later before Soon, so taking the first upcoming listing in input
        // order would pick the wrong one.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Builds the items directly from the parsed schedule and station list, with no page
        // involved; ChannelType.ALL is passed here. The assertions expect item 0 to be station 601
        // and item 1 to be 602.
        List<ChannelItem> items = ChannelItem.buildChannelItems(
                gson.fromJson(schedule, new com.google.gson.reflect.TypeToken<tv.accedo.astro.common.model.programs.SuperProgram<tv.accedo.astro.common.model.programs.ChannelSchedule>>() {}.getType()),
                ChannelType.ALL, gson.fromJson("[{id:'601'},{id:'602'}]", new com.google.gson.reflect.TypeToken<List<tv.accedo.astro.common.model.programs.ChannelStation>>() {}.getType()));

        // 601 has a current listing, so its current title is "Now"; the listing after it has no
        // programme.
        assertEquals("Now", items.get(0).getCurrentProgramTitle());
        // 602 has no current listing, so its next programme is the earliest upcoming one, "Soon"
        // at now + 60000 ahead of "Later" at now + 120000, and the item's guid comes from that
        // same listing.
        assertEquals("Soon", items.get(1).getNextProgramTitle());
        assertEquals("g-soon", items.get(1).getGuid());
    }

    @Test
    public void aChannelOutsideTheUsersTiersAsksForLoginAndIsRemembered() throws Exception {
        // Opens the channel page aimed at station 503 instead of at the menu's default.
        ChannelsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openChannel(host, STATION + "503")), 4);

        // The login overlay takes the player's place, so no player fragment is attached.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "LOGIN_OVERLAY_TAG") instanceof LoginOverlayFragment));
        assertNull(playerArea(page, "PLAYER_TAG"));
        assertTrue(AppReady.texts(page).contains("Log in or create an account to get the most out of Tribe."));
        // The station is remembered even though it did not play.
        assertEquals(STATION + "503", SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).getString("USER_STATION_ID"));

        // Opened again from the menu, the page comes back to the channel last chosen.
        ChannelsActivity again = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://channels", null)), 4);
        // Opened from the menu, the page restores 503, which again needs a login.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(again, "LOGIN_OVERLAY_TAG") != null));
        assertNull(playerArea(again, "PLAYER_TAG"));
    }

    @Test
    public void theSportsPageListsTheSportsStationsOnly() throws Exception {
        // Request count before launch, so that requestsSince sees only this page's calls.
        int before = server.requests().size();
        long opened = System.currentTimeMillis();
        // Waits for two rows, matching the names assertion.
        SportsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://sports", null)), 2);

        assertEquals(java.util.Arrays.asList("Tribe Sports", "Tribe News Live"), channelNames(page));
        // The sports page loads its own schedule feed, not the all-channel one.
        assertTrue(AppReady.requestsSince(server, before).contains("GET /f/stubpid/sportsChannelSchedule"));
        String now = adapter(page).selectInternal(0).getCurrentProgramTitle();
        // The first row is station 503, and its title may match either side of a programme change
        // during loading.
        assertTrue(now, now.equals(scheduleAt(System.currentTimeMillis()).get(STATION + "503")[0])
                || now.equals(scheduleAt(opened).get(STATION + "503")[0]));
        // Its first channel is premium: the guest is asked to log in.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "LOGIN_OVERLAY_TAG") != null));
    }

    @Test
    public void aChannelTheAccountAlreadyWatchesElsewhereShowsTheConcurrencyOverlay() throws Exception {
        // Signs in as a subscriber, which gives the token that the stream and unlock requests
        // carry.
        Playback.signIn(Playback.SUBSCRIBER);
        String token = AuthRepository.getInstance().getAuthorizationToken().getToken();
        // The same account watches the channel on another device.
        String other = read(server.baseUrl() + "media/live/501/master.m3u8?format=smil&auth=" + token + "&clientId=other-device");
        // Fetching station 501's SMIL under another client id takes this account's concurrency
        // lock, as another device would. The lock metadata in the reply is needed later to release
        // it.
        assertTrue(other, other.contains("name=\"lockId\""));
        // The finally block releases the lock and signs out even when an assertion fails.
        try {
            ChannelsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openChannel(host, STATION + "501")), 4);

            // The concurrency overlay takes the player's place.
            assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "CONCURRENCY_OVERLAY_TAG") instanceof ConcurrencyFragment));
            assertNull(playerArea(page, "PLAYER_TAG"));
        } finally {
            // Releases the other client's lock using the lockId, lockSequenceToken and lock values
            // from its SMIL, each already URL-encoded by meta.
            read(server.baseUrl() + "web/Concurrency/unlock?auth=" + token + "&_clientId=ASTROTRIBEother-device&form=json&schema=1.0"
                    + "&_id=" + meta(other, "lockId") + "&_sequenceToken=" + meta(other, "lockSequenceToken")
                    + "&_encryptedLock=" + meta(other, "lock"));
            Playback.signOut();
        }
    }

    /**
     * Returns the whole response body as one string; an empty body makes next() throw
     * NoSuchElementException.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    /**
     * Pulls a meta tag's content attribute out of SMIL text, failing the test with the name as its
     * message when the tag is absent. The value is returned URL-encoded so it can go straight into
     * a query string. The name is inserted into the pattern unquoted, so it must contain no regex
     * metacharacters.
     */
    private static String meta(String smil, String name) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\"").matcher(smil);
        assertTrue(name, m.find());
        return java.net.URLEncoder.encode(m.group(1), "UTF-8");
    }
}
