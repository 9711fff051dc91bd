/*
 * Robolectric tests of the player screen, each opened through open, a trailer intent or a channel
 * route against the StubServer. Tests check behaviour by reading the server's request log through
 * Playback.requestsSince, measured from a count taken just before the action, since the log keeps
 * growing through the test. The controller field holds the open PlayerActivity so tearDown can
 * close it and release the concurrency lock. Tests that close the player themselves null it, so it
 * is not closed twice. playerFragment, exoPlayer and field reach the ExoPlayer behind the screen,
 * while get, serverBookmark and meta read the server directly with OkHttp.
 */
package tv.accedo.astro.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.player.PlayerStateManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.com.fendavel.videoplayer.ExoVideoPlayer;
import my.com.fendavel.videoplayer.crypto.LicenseRequestCallback;
import my.com.fendavel.videoplayer.model.Rendition;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.MemoryCookieJar;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.player.drm.TribeWidevineMediaDrmCallback;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * The player screen as a detail page's play button opens it: the programme's SMIL from the
 * selector, the DASH source with its subtitles handed to ExoPlayer, the concurrency lock, the
 * bookmark and the Widevine licence, against the stand-in server. Trailers and live channels
 * (HLS) play under the host; the host has no Widevine CDM, so a programme's checks stop where its
 * DASH source is prepared and its segments are asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class TribePlayerFragmentTest {

    private StubServer server;
    /**
     * Set by open and the trailer tests; null means tearDown has nothing to close.
     */
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Playback.startApp();
        // Every test starts signed in as the subscriber, which is entitled to programmes 1001 and
        // 1002.
        Playback.signIn(Playback.SUBSCRIBER);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Leaving the player releases its lock, so the account is free for the next stream.
            controller.pause().stop().destroy();
            // The idle lets the unlock request leave before signOut drops the token it needs.
            Playback.idle(200);
        }
        Playback.signOut();
    }

    @Test
    public void theSmilStreamIsPreparedWithItsTracksAndLocked() throws Exception {
        int before = server.requests().size();
        PlayerActivity activity = open(Playback.program("1001"));

        assertTrue("manifest never requested: " + Playback.requestsSince(server, before),
                Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("GET /media/1001/manifest.mpd")));
        List<String> requests = Playback.requestsSince(server, before);
        assertTrue(requests.toString(), requests.contains("GET /media/1001/master.m3u8"));
        assertTrue(requests.toString(), requests.contains("GET /media/1001/subtitles/en.srt"));
        assertTrue(requests.toString(), requests.contains("GET /media/1001/subtitles/id.srt"));
        // The lock update follows the stream start asynchronously, so it is polled for rather than
        // checked at once.
        assertTrue(requests.toString(), Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("GET /web/Concurrency/update")));

        TribePlayerFragment fragment = playerFragment(activity);
        TextView manifest = fragment.getView().findViewById(R.id.tv_ftp_manifest_url);
        // The debug label shows the manifest URL taken from the SMIL, rebuilt here from the
        // server's base URL.
        assertEquals("Manifest URL: " + server.baseUrl() + "media/1001/manifest.mpd", manifest.getText().toString());

        // ExoPlayer read the manifest the SMIL named: four renditions, the English audio and the
        // two SRT subtitles the SMIL listed.
        Player player = exoPlayer(fragment);
        // Track groups appear only once ExoPlayer has parsed the manifest, so the test waits for a
        // non-empty array.
        assertTrue(Playback.idleUntil(() -> player.getCurrentTrackGroups().length > 0));
        TrackGroupArray groups = player.getCurrentTrackGroups();
        List<String> kinds = new ArrayList<>();
        // Each group is summarised as trackType:formatCount:language. A video group of four
        // renditions with no language gives C.TRACK_TYPE_VIDEO + ":4:null", the entry checked
        // below.
        for (int i = 0; i < groups.length; i++) {
            String mime = groups.get(i).getFormat(0).sampleMimeType;
            kinds.add(MimeTypes.getTrackType(mime) + ":" + groups.get(i).length + ":" + groups.get(i).getFormat(0).language);
        }
        assertTrue(kinds.toString(), kinds.contains(C.TRACK_TYPE_VIDEO + ":4:null"));
        assertTrue(kinds.toString(), kinds.contains(C.TRACK_TYPE_AUDIO + ":1:en"));
        // Text groups are counted by type alone: two SRT tracks, whatever language each reports.
        assertEquals(kinds.toString(), 2, kinds.stream().filter(k -> k.startsWith(C.TRACK_TYPE_TEXT + ":")).count());

        int beforeLeave = server.requests().size();
        // The test closes the player itself and nulls controller, so tearDown skips it and the
        // unlock can be checked in the log.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, beforeLeave).contains("GET /web/Concurrency/unlock")));
    }

    @Test
    public void aPlayerStateChangeIsReportedToConviva() throws Exception {
        int before = server.requests().size();
        // Client.getSessions holds every session opened in the run, so the session for this stream
        // is the one at index sessionsBefore.
        int sessionsBefore = Client.getSessions().size();
        open(Playback.program("1001"));

        // The AppGrid config turns Conviva on: the stream opens a session with its metadata, and
        // the attached player's buffering is reported to it.
        assertTrue(Playback.idleUntil(() -> Client.getSessions().size() > sessionsBefore
                && Client.getSessions().get(sessionsBefore).getPlayerStates().contains(PlayerStateManager.PlayerState.BUFFERING)));
        Client.Session session = Client.getSessions().get(sessionsBefore);
        assertEquals("The Last Harbour", session.metadata.a);
        assertEquals(server.baseUrl() + "media/1001/manifest.mpd", session.metadata.g);
        assertEquals(ContentMetadata.StreamType.VOD, session.metadata.h);

        // The VOD view went to the log service's non-JITP store.
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("POST /1/classes/nonJitp")));
        // Reads the log service's store back with a URL-encoded JSON where-clause selecting packid
        // 1001.
        String logged = get(server.baseUrl() + "1/classes/nonJitp?where="
                + java.net.URLEncoder.encode("{\"packid\":\"1001\"}", "UTF-8"));
        assertTrue(logged, logged.contains("\"url\":\"" + server.baseUrl() + "media/1001/manifest.mpd\""));

        // Leaving stops the player and ends the session.
        controller.pause().stop().destroy();
        controller = null;
        // The last reported state must be STOPPED, so destroying the screen reports a stop before
        // the session ends.
        List<PlayerStateManager.PlayerState> states = session.getPlayerStates();
        assertEquals(states.toString(), PlayerStateManager.PlayerState.STOPPED, states.get(states.size() - 1));
        assertTrue(session.isEnded());
    }

    @Test
    public void withAdsConfiguredTheContentStartsAndIsReportedToConviva() throws Exception {
        // The AppGrid config asks for a pre-roll for every tier; the ad server has no ad for it.
        com.google.gson.JsonObject preRoll = new Gson().fromJson(
                "{\"show_pre_roll\":1,\"show_pre_roll_linear\":1}", com.google.gson.JsonObject.class);
        String[] tiers = {"high_frequency_ads", "mid_frequency_ads", "low_frequency_ads"};
        server.setCustomConfig("ad_url", new com.google.gson.JsonPrimitive(server.baseUrl() + "ads?pos=$ad_position"));
        for (String tier : tiers) server.setCustomConfig(tier, preRoll);
        try {
            // The app is started again after the config change so it reads the new settings, and
            // signing in is repeated for that start.
            Playback.startApp();
            Playback.signIn(Playback.SUBSCRIBER);
            int sessionsBefore = Client.getSessions().size();
            open(Playback.program("1001"));

            // Reaching BUFFERING shows the content went ahead although the ad server returned no
            // ad.
            assertTrue(Playback.idleUntil(() -> Client.getSessions().size() > sessionsBefore
                    && Client.getSessions().get(sessionsBefore).getPlayerStates().contains(PlayerStateManager.PlayerState.BUFFERING)));
        } finally {
            // The finally block puts the ad settings back even when an assertion fails, so later
            // tests run without pre-rolls.
            server.setCustomConfig("ad_url", new com.google.gson.JsonPrimitive(""));
            for (String tier : tiers) server.setCustomConfig(tier, com.google.gson.JsonNull.INSTANCE);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAudioMenuNamesTheManifestsLanguages() throws Exception {
        int before = server.requests().size();
        TribePlayerFragment fragment = playerFragment(open(Playback.program("1002")));
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("GET /media/1002/manifest.mpd")));
        Player exo = exoPlayer(fragment);
        assertTrue(Playback.idleUntil(() -> exo.getCurrentTrackGroups().length > 0));
        // ExoPlayer has read the manifest's tracks; under the host (no Widevine CDM) it never gets to READY, where
        // ExoVideoPlayer hands its track lists to TribePlayer, so the test hands them on.
        TribePlayer tribe = (TribePlayer) fragment.player;
        // Reflection reads ExoVideoPlayer's private fields: player on TribePlayer, then
        // videoTracks on the video player.
        ExoVideoPlayer video = (ExoVideoPlayer) field(tribe, "player");
        // Video tracks are handed over before the audio list, the same two callbacks
        // ExoVideoPlayer would make at READY.
        tribe.onTracksChanged((List<Rendition>) field(video, "videoTracks"));
        tribe.onAudioTracksChanged(video.getAudioTracks());

        // The click builds a PopupMenu, which ShadowPopupMenu keeps as the latest shown.
        fragment.getView().findViewById(R.id.btnAudio).performClick();

        // the catalogue's audio language "ind", which ExoPlayer reports as "ms-ind"
        android.widget.PopupMenu audio = ShadowPopupMenu.getLatestPopupMenu();
        // The first item's title must be the display name, not the raw language tag.
        assertEquals("Bahasa", audio.getMenu().getItem(0).getTitle().toString());

        // Picked, the language's segments load from its initialisation segment on.
        int beforePick = server.requests().size();
        // Selecting by item id runs the menu's click handling as a tap would.
        audio.getMenu().performIdentifierAction(audio.getMenu().getItem(0).getItemId(), 0);
        assertTrue(Playback.requestsSince(server, beforePick).toString(), Playback.idleUntil(() -> {
            List<String> r = Playback.requestsSince(server, beforePick);
            // Both the initialisation segment and the first media segment of audio_ind must be
            // requested to show the switch reached the network.
            return r.contains("GET /media/1002/audio_ind/init.mp4") && r.contains("GET /media/1002/audio_ind/1.m4s");
        }));
        // Switching audio must not open an error screen.
        assertEquals(null, Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass fails with NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aSecondStreamIsRefusedWhileAnotherDevicePlays() throws Exception {
        String token = AuthRepository.getInstance().getAuthorizationToken().getToken();
        // The same account starts the programme on another device first.
        String otherSmil = get(server.baseUrl() + "media/1002/master.m3u8?format=smil&auth=" + token + "&clientId=other-device");
        assertTrue(otherSmil, otherSmil.contains("name=\"lockId\""));
        int before = server.requests().size();
        try {
            PlayerActivity activity = open(Playback.program("1001"));

            // The screen finishes itself, so the test waits for isFinishing rather than for a
            // request.
            assertTrue(Playback.idleUntil(activity::isFinishing));
            // -10 is what the caller turns into the concurrency pop-up.
            assertEquals(-10, Shadows.shadowOf(activity).getResultCode());
            List<String> requests = Playback.requestsSince(server, before);
            // The SMIL was asked for, but neither the manifest nor a lock update followed, so the
            // refusal stops playback at the selector.
            assertTrue(requests.toString(), requests.contains("GET /media/1001/master.m3u8"));
            assertFalse(requests.toString(), requests.contains("GET /media/1001/manifest.mpd"));
            assertFalse(requests.toString(), requests.contains("GET /web/Concurrency/update"));
        } finally {
            // The finally block frees the other device's lock, using the lock id, sequence token
            // and lock value read from its SMIL. Otherwise every later test would be refused.
            String unlock = get(server.baseUrl() + "web/Concurrency/unlock?auth=" + token + "&_clientId=ASTROTRIBEother-device&form=json&schema=1.0"
                    + "&_id=" + meta(otherSmil, "lockId") + "&_sequenceToken=" + meta(otherSmil, "lockSequenceToken")
                    + "&_encryptedLock=" + meta(otherSmil, "lock"));
            assertTrue(unlock, unlock.contains("unlockResponse"));
        }
    }

    @Test
    public void aTokenTheSelectorRefusesIsRefreshedAndTheLoadRetried() throws Exception {
        // The stored authorization carries an mpx token the server no longer accepts.
        AuthorizationToken current = AuthRepository.getInstance().getAuthorizationToken();
        Gson gson = new Gson();
        // The token is copied through JSON with only its token string replaced, so every other
        // field stays as the server issued it.
        String json = gson.toJson(current).replace(current.getToken(), "lapsed-token");
        AuthorizationToken lapsed = gson.fromJson(json, AuthorizationToken.class);
        // The creation time is set to now so the token looks fresh locally, and the refusal can
        // come only from the selector.
        lapsed.setCreationTime(System.currentTimeMillis());
        AuthRepository.getInstance().getAccountInfo().setAuthorizationToken(lapsed);

        int before = server.requests().size();
        PlayerActivity activity = open(Playback.program("1001"));

        // Waits until there are two SMIL requests (first index below last) and a manifest request
        // after the last one, meaning the retry went through.
        assertTrue("no retry: " + Playback.requestsSince(server, before), Playback.idleUntil(() -> {
            List<String> r = Playback.requestsSince(server, before);
            return r.lastIndexOf("GET /media/1001/manifest.mpd") > r.lastIndexOf("GET /media/1001/master.m3u8")
                    && r.indexOf("GET /media/1001/master.m3u8") < r.lastIndexOf("GET /media/1001/master.m3u8");
        }));
        List<String> requests = Playback.requestsSince(server, before);
        int firstSmil = requests.indexOf("GET /media/1001/master.m3u8");
        int refresh = requests.indexOf("GET /api/v3/mpx/token");
        int secondSmil = requests.lastIndexOf("GET /media/1001/master.m3u8");
        // The order must be first SMIL, then token refresh, then second SMIL, so the retry used
        // the refreshed token.
        assertTrue(requests.toString(), firstSmil < refresh && refresh < secondSmil);
        // The player screen's (rebuilt) player took the retried SMIL's stream.
        TextView manifest = playerFragment(activity).getView().findViewById(R.id.tv_ftp_manifest_url);
        assertEquals("Manifest URL: " + server.baseUrl() + "media/1001/manifest.mpd", manifest.getText().toString());
        String fresh = AuthRepository.getInstance().getAuthorizationToken().getToken();
        // The stored token must have been replaced by the refreshed one.
        assertFalse("lapsed-token".equals(fresh));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBookmarkIsTheStartPointAndLeavingWritesItBack() throws Exception {
        // An earlier viewing stopped at 12:34.
        BookmarkRepository.getInstance().saveProgress(new NetworkComponent().getResolverProvider(), "1001", 754000L, null);
        // saveProgress writes asynchronously, so the test polls the server until the item holds
        // 754000.
        assertTrue(Playback.idleUntil(() -> serverBookmark("1001") != null && "754000".equals(serverBookmark("1001").get("description").getAsString())));
        String itemId = serverBookmark("1001").get("id").getAsString();
        // The item key is the last path segment of its id; an id ending in /UserListItem/42 gives
        // 42, used in the PUT path below.
        String itemKey = itemId.substring(itemId.lastIndexOf('/') + 1);

        int before = server.requests().size();
        PlayerActivity activity = open(Playback.program("1001"));
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("GET /media/1001/manifest.mpd")));
        // The source was prepared from the bookmark.
        long position = exoPlayer(playerFragment(activity)).getCurrentPosition();
        // Up to a minute past the bookmark is allowed, since playback may have moved on before the
        // read.
        assertTrue(String.valueOf(position), position >= 754000L && position < 754000L + 60000L);

        // Home: leaving writes the position into the same bookmark. (Which value depends on whether
        // the host's ExoPlayer got ready and knew the duration, so only the write is checked.)
        int beforeLeave = server.requests().size();
        // pause and stop without destroy is what pressing Home does; the bookmark write must
        // happen at stop.
        controller.pause().stop();
        assertTrue(Playback.requestsSince(server, beforeLeave).toString(), Playback.idleUntil(() -> Playback.requestsSince(server, beforeLeave)
                .contains("PUT /userprofile/data/UserListItem/" + itemKey)));

        long saved = Long.parseLong(serverBookmark("1001").get("description").getAsString());

        // Back: the player is built again and plays on from where it was: the position it held, or
        // the bookmark when the reload reads it first (on the host, where the duration stays unknown,
        // the bookmark holds 1).
        controller.restart().resume();
        Playback.idle(500);
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        Player resumed = exoPlayer(playerFragment(activity));
        assertTrue(Playback.idleUntil(resumed::getPlayWhenReady));
        long at = resumed.getCurrentPosition();
        // Accepted if the position equals the saved bookmark, or lies within a minute after the
        // position read before leaving.
        assertTrue(saved + " " + at, at == saved || at >= position && at < position + 60000L);
    }

    @Test
    public void aMoviePagesTrailerPlays() throws Exception {
        int before = server.requests().size();
        // Built from the intent a movie page's trailer button sends, not from
        // Playback.playerIntent.
        controller = Robolectric.buildActivity(PlayerActivity.class, trailerIntent("1001")).setup();

        assertTrue(Playback.requestsSince(server, before).toString(), Playback.idleUntil(
                () -> Playback.requestsSince(server, before).contains("GET /media/trailers/1001/v240/0.ts")));
        Player trailer = exoPlayer(playerFragment(controller.get()));
        assertTrue(trailer.getPlaybackState() + " " + trailer.getPlayerError(),
                Playback.idleUntil(() -> trailer.getPlaybackState() == Player.STATE_READY && trailer.isPlaying()));
        assertEquals(null, Shadows.shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aLiveChannelLoadsItsSegmentsInSequence() throws Exception {
        int before = server.requests().size();
        // The channels screen is reached through NavigationRouter.openChannel from a launched
        // host, as the app routes a station link.
        ActivityController<ChannelsActivity> page = AppReady.launch(ChannelsActivity.class, AppReady.startedBy(host ->
                NavigationRouter.openChannel(host, "http://data.entertainment.tv.theplatform.com/entertainment/data/Station/501")));
        try {
            // The pattern matches segment requests of any variant and captures the segment number.
            Pattern segment = Pattern.compile("GET /media/live/501/v\\w+/(\\d+)\\.ts");
            List<Long> numbers = new ArrayList<>();
            assertTrue(Playback.requestsSince(server, before).toString(), Playback.idleUntil(() -> {
                // The list is rebuilt from the full log on each poll, so it is cleared first to
                // avoid counting segments twice.
                numbers.clear();
                for (String r : Playback.requestsSince(server, before)) {
                    Matcher m = segment.matcher(r);
                    if (m.matches()) numbers.add(Long.parseLong(m.group(1)));
                }
                // Three segments are enough to see a sequence.
                return numbers.size() >= 3;
            }));
            // Each number must be the one before it plus one; 7, 8, 9 passes, while 7, 9 fails.
            for (int i = 1; i < numbers.size(); i++) assertEquals(numbers.toString(), numbers.get(i - 1) + 1, (long) numbers.get(i));
            // The selector's SMIL and the player's master playlist, each asked for once.
            assertEquals(Playback.requestsSince(server, before).toString(), 2,
                    Playback.requestsSince(server, before).stream().filter("GET /media/live/501/master.m3u8"::equals).count());
            assertEquals(null, Shadows.shadowOf(page.get()).getNextStartedActivity());
        } finally {
            // The finally block closes the channel page so its stream stops before the next test.
            page.pause().stop().destroy();
            Playback.idle(200);
        }
    }

    @Test
    public void aTrailerFailingToLoadAfterItsScreenClosedStartsNoPlayer() throws Exception {
        // The player screen asks a server of the test's own for the trailer's SMIL (the setting that
        // points the app's clients at their server); its playlists name a segment that answers 404,
        // so ExoPlayer reports a load error.
        com.sun.net.httpserver.HttpServer failing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String origin = "http://127.0.0.1:" + failing.getAddress().getPort();
        // Synchronized because the server's handler threads add entries while the test thread
        // reads them.
        List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
        failing.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing query into the text null, so contains is safe to
            // call.
            boolean smil = String.valueOf(exchange.getRequestURI().getQuery()).contains("format=smil");
            asked.add(path + (smil ? "?smil" : ""));
            // The SMIL names origin's master playlist. The master names one variant, and the
            // variant names one segment, 0.ts. Any other path gets a null body, which becomes a
            // 404.
            String body = smil ? "<smil xmlns=\"http://www.w3.org/2005/SMIL21/Language\"><head/><body><seq><par><video src=\"" + origin
                    + "/late/master.m3u8\" title=\"Late\" type=\"application/x-mpegURL\" height=\"240\" width=\"426\"/></par></seq></body></smil>"
                    : path.endsWith("master.m3u8") ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=400000,CODECS=\"avc1.4d401f\"\nv240/index.m3u8\n"
                    : path.endsWith("index.m3u8") ? "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:6.0,\n0.ts\n#EXT-X-ENDLIST\n" : null;
            byte[] bytes = (body == null ? "missing" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        try {
            Intent trailer = trailerIntent("1002");
            String setting = System.getProperty("tribe.appgrid.url");
            // The property is swapped only while the activity is built, so the SMIL request goes
            // to this server and later requests go back to the StubServer.
            System.setProperty("tribe.appgrid.url", origin);
            try {
                controller = Robolectric.buildActivity(PlayerActivity.class, trailer).setup();
            } finally {
                System.setProperty("tribe.appgrid.url", setting);
            }
            // Waiting for the segment request shows the player reached the 404.
            assertTrue(asked.toString(), Playback.idleUntil(() -> asked.contains("/late/v240/0.ts")));
            // The segment's 404 is handed to the main thread, which runs it only after the screen closed.
            Thread.sleep(1000);
            controller.pause().stop().destroy();
            controller = null;

            // A player starts with the master playlist; none is asked for once the screen is gone.
            int closed = asked.size();
            Playback.idle(5000);
            assertFalse(asked.toString(), asked.subList(closed, asked.size()).contains("/late/master.m3u8"));
        } finally {
            failing.stop(0);
        }

        // Another movie then plays.
        int beforeMovie = server.requests().size();
        // A normal programme must still reach its manifest and open no error screen.
        PlayerActivity movie = open(Playback.program("1001"));
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, beforeMovie).contains("GET /media/1001/manifest.mpd")));
        Playback.idle(500);
        assertEquals(null, Shadows.shadowOf(movie).getNextStartedActivity());
    }

    /** The intent a movie page's "Watch trailer" sends. */
    private static Intent trailerIntent(String guid) throws InterruptedException {
        // Launches a movie page for the programme, waits up to ten seconds for the trailer
        // button's label, taps it, and returns the intent the tap started.
        Activity page = AppReady.launch(AppReady.startedBy(host -> {
            try {
                MovieDetailsActivity.start(host, AppReady.program(guid), false);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Watch trailer")));
        AppReady.tapText(page, "Watch trailer");
        // A one-element array lets the polling lambda store the intent it finds.
        Intent[] trailer = new Intent[1];
        assertTrue(AppReady.idleUntil(10000, () -> (trailer[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null));
        return trailer[0];
    }

    @Test
    public void theLicenceRequestCarriesTheChallenge() throws Exception {
        AppConfig config = AppConfig.getInstance();
        String token = AuthRepository.getInstance().getAuthorizationToken().getToken();
        // The server answers a licence request with the SHA-256 digest of the challenge bytes,
        // which the assertion below recomputes.
        byte[] challenge = "widevine-key-request-for-kid-1001".getBytes("UTF-8");

        // Built as TribePlayer.initPlayer builds it and handed to ExoPlayer's DRM session manager.
        LicenseRequestCallback callback = new LicenseRequestCallback(new TribeWidevineMediaDrmCallback(
                config.getWidevineValue("url"), "master.m3u8", config.getWidevineValue("account"), token));
        // executeKeyRequest sends the challenge through TribeWidevineMediaDrmCallback to the
        // configured licence URL.
        byte[] licence = callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(challenge, ""));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(challenge), licence);
        assertTrue(server.requests().contains("GET /wv/license/"));

        // Same callback with a token the server does not know; the request must fail with
        // MediaDrmCallbackException.
        LicenseRequestCallback refused = new LicenseRequestCallback(new TribeWidevineMediaDrmCallback(
                config.getWidevineValue("url"), "master.m3u8", config.getWidevineValue("account"), "unknown-token"));
        try {
            refused.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(challenge, ""));
            fail("a licence for an unknown token");
        } catch (MediaDrmCallbackException expected) {
            // the player reports it as a DRM error
        }

        // A cookie the licence client is given goes with its later requests to that host, whatever their query.
        MemoryCookieJar jar = new MemoryCookieJar();
        // A cookie set from a licence URL with the real token must be returned for a later request
        // to the same path with another query.
        okhttp3.HttpUrl first = okhttp3.HttpUrl.parse(server.baseUrl() + "wv/license/?token=" + token);
        jar.saveFromResponse(first, java.util.Collections.singletonList(okhttp3.Cookie.parse(first, "session=" + token + "; Path=/")));
        assertEquals(token, jar.loadForRequest(okhttp3.HttpUrl.parse(server.baseUrl() + "wv/license/?token=other")).get(0).value());
    }

    private PlayerActivity open(BaseProgram program) {
        Intent intent = Playback.playerIntent(program);
        // setup runs create, start and resume, so the player begins loading at once.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static TribePlayerFragment playerFragment(PlayerActivity activity) {
        // The player lives in fragment_container; anything else there fails with the fragment
        // found.
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof TribePlayerFragment) return (TribePlayerFragment) f;
        throw new AssertionError("no player fragment but " + f);
    }

    /** The ExoPlayer behind the PlayerView that TribePlayer put into the fragment. */
    private static Player exoPlayer(TribePlayerFragment fragment) {
        // Scans the children of rl_ftp_main for the first PlayerView that has a player attached.
        ViewGroup main = fragment.getView().findViewById(R.id.rl_ftp_main);
        for (int i = 0; i < main.getChildCount(); i++) {
            View child = main.getChildAt(i);
            if (child instanceof PlayerView && ((PlayerView) child).getPlayer() != null) {
                return ((PlayerView) child).getPlayer();
            }
        }
        throw new AssertionError("no player view");
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the response, and with it the connection.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertNotNull(response.body());
            return response.body().string();
        }
    }

    /** The item the server keeps in the account's bookmark list for a programme, or null. */
    private com.google.gson.JsonObject serverBookmark(String guid) {
        try {
            // The bookmark list is queried by account, current token and the last path segment of
            // the list id.
            String listId = AuthRepository.getInstance().getAccountInfo().getBookmarkListId();
            String json = get(server.baseUrl() + "userprofile/data/UserListItem/?schema=1.0&form=json&account="
                    + java.net.URLEncoder.encode(AppConfig.getInstance().getWidevineValue("account"), "UTF-8")
                    + "&token=" + AuthRepository.getInstance().getAuthorizationToken().getToken()
                    + "&byUserListId=" + java.net.URLEncoder.encode(listId.substring(listId.lastIndexOf('/') + 1), "UTF-8"));
            for (com.google.gson.JsonElement entry : new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonArray("entries")) {
                com.google.gson.JsonObject item = entry.getAsJsonObject();
                // Items name their programme as urn:program:guid:(guid), so 1001 matches
                // urn:program:guid:(1001).
                if (item.get("pluserlistitem$aboutId").getAsString().equals("urn:program:guid:(" + guid + ")")) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String meta(String smil, String name) throws Exception {
        // Captures the content attribute of the named meta tag and URL-encodes it for use as a
        // query value.
        Matcher m = Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\"").matcher(smil);
        assertTrue(name, m.find());
        return java.net.URLEncoder.encode(m.group(1), "UTF-8");
    }
}
