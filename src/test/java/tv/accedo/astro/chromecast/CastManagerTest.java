/*
 * Exercises CastManager and the cast screens under Robolectric: a cast device is added to the
 * MediaRouter and selected to start a CastSession, and the session's RemoteMediaClient is then
 * inspected for what the app loaded. setUp starts the app against the stub server and signs in a
 * subscriber. tearDown destroys any player that openPlayer opened, ends the session, removes the
 * device and signs out. Tests that expect the player to cast call connect before openPlayer.
 * Helpers find the chooser's list view and read string values from the receiver's custom status.
 */
package tv.accedo.astro.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.media.MediaRouter;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tribe.mytribe.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.player.Playback;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Casting a programme from the player screen to a Chromecast on the network (the stand-in
 * router and receiver): the cast options, the media info CastManager builds, the expanded
 * controller with its settings messages, and the notification's play/pause receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {

    /**
     * Its request log shows whether the phone's player fetched a stream.
     */
    private StubServer server;
    /**
     * Shared instances fetched for each test; tearDown ends the session and removes the device on
     * them.
     */
    private MediaRouter router;
    private CastContext castContext;
    private CastDevice device;
    /**
     * Set only by openPlayer; when a test opens no player it stays null, which tearDown checks.
     */
    private ActivityController<PlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        server = Playback.startApp();
        Playback.signIn(Playback.SUBSCRIBER);
        castContext = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        // One device with id "tv-living-room" and name "Living Room TV", the values the assertions
        // look for.
        device = new CastDevice("tv-living-room", "Living Room TV");
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            // Drives the player through its remaining lifecycle callbacks in order.
            player.pause().stop().destroy();
        }
        // Passing true also stops casting on the receiver.
        castContext.getSessionManager().endCurrentSession(true);
        router.removeCastDevice(device);
        // Lets callbacks posted by the session end and the device removal run before sign-out.
        Playback.idle(200);
        Playback.signOut();
    }

    @Test
    public void theCastButtonShowsWithADeviceAndItsChooserMovesThePlaybackThere() throws Exception {
        int before = server.requests().size();
        PlayerActivity activity = openPlayer(Playback.program("1001"));
        // The stream fetch shows the player started playing locally before any device existed.
        assertTrue(Playback.idleUntil(() -> Playback.requestsSince(server, before).contains("GET /media/1001/manifest.mpd")));
        View castButton = activity.findViewById(R.id.btnCast);
        // With no cast device on the network the button stays hidden.
        assertEquals(View.GONE, castButton.getVisibility());

        router.addCastDevice(device);
        // With a device known but none selected, the state is NOT_CONNECTED and the button is
        // shown.
        assertEquals(CastState.NOT_CONNECTED, CastManager.getInstance().getCastState2());
        assertEquals(View.VISIBLE, castButton.getVisibility());

        castButton.performClick();
        Playback.idle(50);
        // Found by the support media router's own fragment tag, yet it must be the app's
        // CastChooserDialogFragment.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        assertTrue(String.valueOf(chooser), chooser instanceof CastChooserDialogFragment);
        // Searched depth-first, because the list sits somewhere inside the dialog's view tree.
        ListView devices = firstListView(chooser.getDialog().getWindow().getDecorView());
        assertEquals("Living Room TV", devices.getAdapter().getItem(0));
        // Clicking row 0 selects the device, which starts the session read below.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        assertNotNull(session);
        assertTrue(Playback.idleUntil(() -> session.getRemoteMediaClient().hasMediaSession()));
        assertEquals(server.baseUrl() + "media/1001/manifest.mpd", session.getRemoteMediaClient().getMediaInfo().getContentId());
        // The selected device's id is copied into the media's custom data.
        assertEquals("tv-living-room", session.getRemoteMediaClient().getMediaInfo().getCustomData().getString("chromecastDeviceID"));
        // After the handoff the player opens the expanded controller.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCastProgrammeCarriesItsLengthInMilliseconds() {
        // The details page passes the trailer's or programme's length in seconds.
        MediaInfo media = CastManager.buildMediaInfo("", "The Last Harbour", "1001", "token", server.baseUrl() + "media/1001/manifest.mpd",
                "6300", MediaInfo.STREAM_TYPE_BUFFERED, "", "en", "drama", "Movie", "1001", "app");
        // The duration argument is the string "6300", in seconds; the media info holds it as 6300
        // * 1000 = 6,300,000 ms, i.e. 1 h 45 min.
        assertEquals(6300000L, media.getStreamDuration());
    }

    @Test
    public void aPlayerOpenedWhileConnectedCastsTheProgrammeAndOpensTheExpandedController() throws Exception {
        // Connected before the player exists, so the player casts from the start.
        CastSession session = connect();
        BaseProgram program = Playback.program("1001");
        // Counted after connecting, so only the player's own requests come after it.
        int before = server.requests().size();

        PlayerActivity activity = openPlayer(program);

        assertTrue(Playback.idleUntil(() -> session.getRemoteMediaClient().hasMediaSession()));
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals(server.baseUrl() + "media/1001/manifest.mpd", media.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        JSONObject custom = media.getCustomData();
        assertEquals("1001", custom.getString("assetID"));
        assertEquals(1, custom.getInt("type"));
        // The signed-in account's current token goes to the receiver as mpxToken.
        assertEquals(AuthRepository.getInstance().getAuthorizationToken().getToken(), custom.getString("mpxToken"));
        assertEquals("tv-living-room", custom.getString("chromecastDeviceID"));
        assertEquals("The Last Harbour", custom.getString("programTitle"));
        assertTrue(session.getRemoteMediaClient().isPlaying());

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isChromecastForPlayer", false));
        // The player finishes itself once it has handed over to the controller.
        assertTrue(activity.isFinishing());
        // The phone does not play alongside: its player never fetched the stream.
        assertFalse(Playback.requestsSince(server, before).contains("GET /media/1001/manifest.mpd"));

        // Robolectric only records the started intent, so the controller is launched from it by
        // hand.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class, next).setup().get();
        Playback.idle(100);
        List<String> texts = new ArrayList<>();
        Playback.texts(controls.getWindow().getDecorView(), texts);
        // The controller names both the connected device and the programme.
        assertTrue(texts.toString(), texts.contains("Casting to Living Room TV"));
        assertTrue(texts.toString(), texts.contains("The Last Harbour"));

        // Its play/pause button must pause the remote client.
        controls.findViewById(R.id.button_play_pause_toggle).performClick();
        assertTrue(Playback.idleUntil(() -> session.getRemoteMediaClient().isPaused()));
    }

    @Test
    public void theHomeScreensMiniControllerShowsTheCastAndOpensTheExpandedController() throws Exception {
        CastSession session = connect();
        openPlayer(Playback.program("1001"));
        assertTrue(Playback.idleUntil(() -> session.getRemoteMediaClient().hasMediaSession()));

        // Back on the home screen while the programme plays on the device.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the home screen time to build its mini controller.
        Playback.idle(200);
        // miniControllerView is a static field of BaseNavigationActivity, so it is read without
        // going through the home activity.
        View mini = BaseNavigationActivity.miniControllerView;
        assertNotNull(mini);
        List<String> texts = new ArrayList<>();
        Playback.texts(mini, texts);
        assertTrue(texts.toString(), texts.contains("The Last Harbour"));
        // Checked with endsWith because the device name follows other words in the same text.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("Living Room TV")));

        mini.findViewById(R.id.container_current).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        // Other activities may be started first, so they are skipped until the expanded controller
        // turns up, or until the queue runs out and next is null.
        while (next != null && !ExpandedControlsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void theSettingsSwitchTheReceiversAudioAndSubtitles() throws Exception {
        CastSession session = connect();
        openPlayer(Playback.program("1001"));
        RemoteMediaClient client = session.getRemoteMediaClient();
        assertTrue(Playback.idleUntil(client::hasMediaSession));
        // Gives the receiver two audio tracks and two subtitle tracks to switch between.
        client.setReceiverTracks(new String[]{"eng", "ind"}, new String[]{"en", "id"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandedControlsActivity.class);
        // Opened directly, without the player's extra, to reach the settings of a session that is
        // already playing.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class, intent).setup().get();
        Playback.idle(100);

        // button_3 is the control that opens the settings panel.
        View settings = controls.findViewById(R.id.button_3);
        settings.performClick();
        assertEquals(View.VISIBLE, controls.findViewById(R.id.settings_view).getVisibility());
        // One tap on each setting: the receiver's audio must become "ind", shown as Bahasa, and
        // its subtitle "en".
        controls.findViewById(R.id.language_settings).performClick();
        controls.findViewById(R.id.caption_settings).performClick();

        // The change is read back from the receiver's status custom data, not from the screen.
        assertTrue(Playback.idleUntil(() -> "ind".equals(receiverValue(client, "currentAudioTrack"))));
        assertEquals("Bahasa", ((android.widget.TextView) controls.findViewById(R.id.settings_row_lang_value)).getText().toString());
        assertEquals("en", receiverValue(client, "currentSubtitle"));
    }

    @Test
    public void theNotificationsPlayPauseReachesTheSession() throws Exception {
        CastSession session = connect();
        openPlayer(Playback.program("1001"));
        RemoteMediaClient client = session.getRemoteMediaClient();
        assertTrue(Playback.idleUntil(client::isPlaying));

        // Called directly, as the system would on the notification's toggle action; each call
        // flips between pause and play.
        MyMediaIntentReceiver receiver = new MyMediaIntentReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK));
        assertTrue(Playback.idleUntil(client::isPaused));

        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK));
        assertTrue(Playback.idleUntil(client::isPlaying));
    }

    @Test
    public void castChangesAfterADrawerScreenClosedLeaveTheAppRunning() throws Exception {
        // A drawer screen is set up and destroyed before any cast activity happens.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        Playback.idle(300);
        home.pause().stop().destroy();

        // The closed screen's cast listeners still hear of the device and the session.
        connect();
        castContext.getSessionManager().endCurrentSession(true);
        router.removeCastDevice(device);
        Playback.idle(200);

        // The test passes when the connect and disconnect above throw nothing and the app reports
        // no connection.
        assertFalse(CastManager.isConnected(RuntimeEnvironment.getApplication()));
    }

    /** The user picks the device in the cast button's chooser. */
    private CastSession connect() {
        // Adding and selecting the device in one step stands in for a pick in the chooser, and the
        // session is already there on the next line.
        router.addCastDevice(device).select();
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        assertNotNull(session);
        assertTrue(CastManager.isConnected(RuntimeEnvironment.getApplication()));
        return session;
    }

    private PlayerActivity openPlayer(BaseProgram program) {
        player = Robolectric.buildActivity(PlayerActivity.class, Playback.playerIntent(program)).setup();
        return player.get();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView firstListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Any failure, such as no status yet or a missing key, yields null, so idleUntil keeps polling
     * instead of throwing.
     */
    private static String receiverValue(RemoteMediaClient client, String key) {
        try {
            return client.getMediaStatus().getCustomData().getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
