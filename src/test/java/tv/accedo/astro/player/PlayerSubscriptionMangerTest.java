/*
 * Robolectric tests of the entitlement check that runs before anything plays. Each test gets a
 * fresh app and StubServer from Playback.startApp, then either signs in as the subscriber or stays
 * a guest. moviePage builds a MovieDetailsActivity the way the app launches it, and the test calls
 * playProgram on it. Each test then checks the next started activity, the cast session's media, or
 * the server's request log. tearDown ends any cast session a test opened and signs out, so every
 * test starts with no route selected and no account.
 */
package tv.accedo.astro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;
import tv.accedo.astro.chromecast.ExpandedControlsActivity;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * The entitlement rule in front of playback: PlayerSubscriptionManger.checkEntitlement, which a
 * movie page runs when its play button plays in place (tablets, or a phone while casting), and
 * PlayerActivity's own check. The Basic subscriber is entitled to Basic programmes only.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSubscriptionMangerTest {

    private StubServer server;
    private MediaRouter router;
    /**
     * Set only by the casting test; tearDown uses a non-null value to know a cast session and
     * route must be taken down.
     */
    private CastDevice device;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can count its requests from a point they choose.
        server = Playback.startApp();
        router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            // The session is ended before its device is removed, and the idle lets those callbacks
            // run before signing out. Otherwise a selected route would carry into the next test,
            // and playProgram would cast instead of showing a screen.
            CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
            router.removeCastDevice(device);
            Playback.idle(100);
        }
        Playback.signOut();
    }

    @Test
    public void anEntitledProgrammePlaysOnTheCastDevice() throws Exception {
        Playback.signIn(Playback.SUBSCRIBER);
        device = new CastDevice("tv-entitled", "Den TV");
        CastContext castContext = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        // Selecting the route is what lets the next line find a current cast session; before
        // select there is none to read.
        router.addCastDevice(device).select();
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        BaseProgram program = Playback.program("1001");
        MovieDetailsActivity page = moviePage(program);

        page.playProgram((PlayerActionListener) page.findViewById(R.id.custom_header_view), program, "Movies", false);

        // Loading on the remote client is asynchronous, so the test idles until a media session
        // exists before reading its MediaInfo.
        assertTrue(Playback.idleUntil(() -> session.getRemoteMediaClient().hasMediaSession()));
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals(program.getMedias().get(0).getUrl(), media.getContentId());
        // The custom data carries the programme guid and the signed-in mpx token, which must be
        // the one held by AuthRepository at that moment.
        assertEquals("1001", media.getCustomData().getString("assetID"));
        assertEquals(AuthRepository.getInstance().getAuthorizationToken().getToken(), media.getCustomData().getString("mpxToken"));
        // Once casting has started, the page opens the expanded controls rather than a local
        // player.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aProgrammeOutsideThePackageOpensTheOffnetError() throws Exception {
        Playback.signIn(Playback.SUBSCRIBER);
        // Programme 1005 is not in the Basic package, so the same call that cast 1001 must stop at
        // the entitlement check.
        BaseProgram premium = Playback.program("1005");
        MovieDetailsActivity page = moviePage(premium);

        page.playProgram((PlayerActionListener) page.findViewById(R.id.custom_header_view), premium, "Movies", false);

        assertEquals(ErrorType.ERROR_OFFNET_PLAYBACK, errorTypeOf(Shadows.shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void aGuestIsSentToSignInForAProgrammeOfAPackage() throws Exception {
        // After the splash the app runs on its guest session, entitled to the free tier only.
        assertFalse(AuthRepository.getInstance().isLoggedIn());
        BaseProgram program = Playback.program("1001");
        MovieDetailsActivity page = moviePage(program);

        page.playProgram((PlayerActionListener) page.findViewById(R.id.custom_header_view), program, "Movies", false);

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePlayerScreenChecksTheEntitlementToo() throws Exception {
        Playback.signIn(Playback.SUBSCRIBER);
        // Counted after sign-in, so only requests made by the player screen are compared below.
        int before = server.requests().size();

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, Playback.playerIntent(Playback.program("1005"))).setup().get();
        Playback.idle(200);

        assertEquals(ErrorType.ERROR_OFFNET_PLAYBACK, errorTypeOf(Shadows.shadowOf(player).getNextStartedActivity()));
        // No fragment in the container and no media request show the check ran before the player
        // was built or any stream was fetched.
        assertNull(player.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(Playback.requestsSince(server, before).stream().noneMatch(r -> r.startsWith("GET /media/")));
    }

    private static MovieDetailsActivity moviePage(BaseProgram program) throws InterruptedException {
        // A bare Activity acts as the launching screen, so the intent built by
        // MovieDetailsActivity.start can be captured and replayed into a real page.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MovieDetailsActivity.start(home, program, false);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        MovieDetailsActivity page = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        // The idle lets the page's own loads finish before the test presses play.
        Playback.idle(100);
        return page;
    }

    private static ErrorType errorTypeOf(Intent next) {
        // Fails with a readable message when nothing was started, instead of a
        // NullPointerException on getComponent.
        assertNotNull("no screen opened", next);
        assertEquals(ErrorActivityXL.class.getName(), next.getComponent().getClassName());
        return (ErrorType) next.getSerializableExtra(ErrorFragment.ARG_ERROR_TYPE);
    }
}
