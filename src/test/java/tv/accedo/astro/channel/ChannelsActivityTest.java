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
import tv.accedo.astro.concurrency.LoginOverlayFragment;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.player.TribePlayerFragment;

/** The live channel pages as the menu and channel tiles open them, on the server's stations and schedule. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

    private static final String STATION = "http://data.entertainment.tv.theplatform.com/entertainment/data/Station/";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppReady.start();
        // As on a fresh install: no channel chosen before (the preference outlives the pages).
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).remove("USER_STATION_ID");
    }

    private static <T extends Activity> T open(Intent intent, int rows) throws Exception {
        T page = AppReady.launch(intent);
        assertTrue(AppReady.idleUntil(10000, () -> adapter(page).getItemCount() >= rows));
        return page;
    }

    private static ChannelListAdapter adapter(Activity page) {
        RecyclerView list = page.findViewById(com.tribe.mytribe.R.id.channellist);
        return (ChannelListAdapter) list.getAdapter();
    }

    private static List<String> channelNames(Activity page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(page).getItemCount(); i++) names.add(adapter(page).selectInternal(i).getChannelName());
        return names;
    }

    private static Fragment playerArea(Activity page, String tag) {
        return ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** What the server's schedule says is on now and next, by station id, for the moment asked. */
    private Map<String, String[]> scheduleAt(long now) throws Exception {
        URL url = new URL(server.baseUrl() + "f/stubpid/allChannelSchedule?form=json&byListingTime=" + now + "~" + (now + 12 * 3600 * 1000L));
        String body;
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            body = s.next();
        }
        Map<String, String[]> onAir = new HashMap<>();
        for (JsonElement entry : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("entries")) {
            JsonObject current = null;
            JsonObject next = null;
            for (JsonElement l : entry.getAsJsonObject().getAsJsonArray("listings")) {
                JsonObject listing = l.getAsJsonObject();
                if (listing.get("startTime").getAsLong() <= now && now < listing.get("endTime").getAsLong()) current = listing;
            }
            if (current == null) continue;
            for (JsonElement l : entry.getAsJsonObject().getAsJsonArray("listings")) {
                if (l.getAsJsonObject().get("startTime").getAsLong() == current.get("endTime").getAsLong()) next = l.getAsJsonObject();
            }
            String nextTime = new SimpleDateFormat("h.mma", Locale.US).format(new Date(next.get("startTime").getAsLong()))
                    .replace("AM", "am").replace("PM", "pm");
            onAir.put(entry.getAsJsonObject().get("id").getAsString(), new String[]{
                    current.getAsJsonObject("program").get("title").getAsString(),
                    next.getAsJsonObject("program").get("title").getAsString(), nextTime});
        }
        return onAir;
    }

    @Test
    public void listsTheStationsWithWhatIsOnNowAndNext() throws Exception {
        ChannelsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://channels", null)), 4);
        Map<String, String[]> onAir = scheduleAt(System.currentTimeMillis());

        // The linear and sports stations (the ad-hoc one airs nothing), then the YouTube live channel.
        assertEquals(java.util.Arrays.asList("Tribe One", "Tribe Movies", "Tribe Sports", "Tribe News Live"), channelNames(page));
        for (int i = 0; i < 3; i++) {
            ChannelItem channel = adapter(page).selectInternal(i);
            String[] expected = onAir.get(channel.getChannelId());
            assertEquals(channel.getChannelName(), expected[0], channel.getCurrentProgramTitle());
            assertEquals(channel.getChannelName(), expected[1], channel.getNextProgramTitle());
            assertEquals(channel.getChannelName(), expected[2], channel.getNextProgramTime());
        }
        String[] first = onAir.get(STATION + "501");
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains(first[0]));
        assertTrue(texts.toString(), texts.contains("Next at " + first[2] + " :"));
        assertTrue(texts.toString(), texts.contains(first[1]));
        assertEquals(ChannelSourceType.YOUTUBE, adapter(page).selectInternal(3).getChannelSourceType());

        // The guest holds the free tier, so the first (free) channel is played and remembered.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "PLAYER_TAG") instanceof TribePlayerFragment));
        assertEquals(STATION + "501", SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).getString("USER_STATION_ID"));
    }

    @Test
    public void aChannelOutsideTheUsersTiersAsksForLoginAndIsRemembered() throws Exception {
        ChannelsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openChannel(host, STATION + "503")), 4);

        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "LOGIN_OVERLAY_TAG") instanceof LoginOverlayFragment));
        assertNull(playerArea(page, "PLAYER_TAG"));
        assertTrue(AppReady.texts(page).contains("Log in or create an account to get the most out of Tribe."));
        assertEquals(STATION + "503", SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).getString("USER_STATION_ID"));

        // Opened again from the menu, the page comes back to the channel last chosen.
        ChannelsActivity again = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://channels", null)), 4);
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(again, "LOGIN_OVERLAY_TAG") != null));
        assertNull(playerArea(again, "PLAYER_TAG"));
    }

    @Test
    public void theSportsPageListsTheSportsStationsOnly() throws Exception {
        int before = server.requests().size();
        SportsActivity page = open(AppReady.startedBy(host -> NavigationRouter.openPage(host, "tribe://sports", null)), 2);

        assertEquals(java.util.Arrays.asList("Tribe Sports", "Tribe News Live"), channelNames(page));
        assertTrue(AppReady.requestsSince(server, before).contains("GET /f/stubpid/sportsChannelSchedule"));
        String[] onAir = scheduleAt(System.currentTimeMillis()).get(STATION + "503");
        assertEquals(onAir[0], adapter(page).selectInternal(0).getCurrentProgramTitle());
        // Its first channel is premium: the guest is asked to log in.
        assertTrue(AppReady.idleUntil(10000, () -> playerArea(page, "LOGIN_OVERLAY_TAG") != null));
    }
}
