/*
 * Runs the splash under Robolectric against the shared local stub server and checks the carrier
 * check it performs. When the stub holds a SIM record for the device's ANDROID_ID, the splash asks
 * the bundle endpoint about that number, and the answer sets the manager singleton's flags,
 * controls the welcome popup on home and, only while a login is pending, triggers an automatic SSO
 * login. Without a SIM record, the splash still fetches the carrier info but never asks about the
 * bundle. Every test counts server requests before the splash runs and checks only the requests
 * made afterwards. tearDown removes the SIM records so a line inserted by one test cannot reach
 * the next.
 */
package tv.accedo.astro.service.Telkomsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.repository.AuthRepository;

/**
 * The splash's Telkomsel check on mobile data in Indonesia without a plan: the carrier lookup
 * finds the SIM's number, the bundle middleware gives a VideoMax line its account and plan, and
 * home shows the welcome popup once.
 */
@RunWith(RobolectricTestRunner.class)
public class TelkomselManagerTest {

    /**
     * LocalServer.get() hands every test the same server, so state such as SIM records persists
     * across tests; tearDown clears it.
     */
    private final StubServer server = LocalServer.get();

    @After
    public void tearDown() {
        server.accounts().removeSims();
    }

    @Test
    public void aVideoMaxLineGetsItsPlanAndHomeShowsTheWelcomePopup() {
        // The SIM record is keyed by this device's id, which is how the carrier lookup finds the
        // number.
        server.accounts().insertSim(deviceId(), "6281234500001");
        int before = server.requests().size();

        AccountScreens.runSplash();
        SocialScreens.nextStarted();

        // Only the requests made from the splash onward.
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        // The singleton holds the outcome of the check made during the splash, so the flags can be
        // read after it finishes.
        TelkomselManager telkomsel = TelkomselManager.getInstance();
        assertTrue(telkomsel.isOnTelkomsel());
        assertTrue(telkomsel.isOnVideoMax());

        HomeActivity home = SocialScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // getLatestDialog returns the most recently shown dialog, which should be the welcome
        // popup home shows on open.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.img_background));
        // Tapping the popup's background image dismisses it.
        popup.findViewById(R.id.img_background).performClick();
        SocialScreens.idle(3);
        assertFalse(popup.isShowing());

        // The auto login with the middleware's credentials runs only while a login is under way
        // (AuthRepository.isReady), which the splash is not.
        assertFalse(AuthRepository.getInstance().isLoggedIn());
    }

    @Test
    public void whileALoginAskedForByAMenuIsPendingTheCheckLogsTheLineIn() throws Exception {
        // First splash run, with no SIM record yet, so the carrier lookup finds no line this time.
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
        // A guest picks "Add to playlist" on a title: the app asks for a login (AuthRepository.isReady).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // For a guest, the menu action returns false and leaves the repository ready for a login,
        // the state the automatic login needs.
        assertFalse(OptionMenuItem.ADD_TO_PLAYLIST.onOptionMenuItemClicked(host, AppReady.program("1001")));
        assertTrue(AuthRepository.getInstance().isReady());
        // The SIM is inserted only after the first run, so only the second splash run finds the
        // line.
        server.accounts().insertSim(deviceId(), "6281234500002");
        int before = server.requests().size();

        // The splash runs its chain again (as ErrorActivity's reload starts it).
        AccountScreens.runSplash();

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        // The second run adds the SSO login, made with the credentials the bundle middleware
        // returned.
        assertTrue(requests.toString(), requests.contains("POST /api/sso/login"));
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        assertTrue(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
        // The expected value carries a trailing comma after the single plan name.
        assertEquals("VideoMax,", AuthRepository.getInstance().getSubscriptionNames());
    }

    @Test
    public void aLineWithoutTheBundleGetsNothingAndNoPopup() {
        // A line the stub holds a SIM record for but with no bundle purchase.
        server.accounts().insertSim(deviceId(), "6281299990001");
        int before = server.requests().size();

        AccountScreens.runSplash();
        SocialScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        // The dialog shown before home opens, so that a home showing no new dialog passes the
        // check below.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        SocialScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when home showed no new dialog, when there is no dialog at all, or when the
        // latest dialog lacks the popup's background image.
        assertTrue(latest == shownBefore || latest == null || latest.findViewById(R.id.img_background) == null);
    }

    @Test
    public void offTheCarriersNetworkTheBundleIsNotAskedFor() {
        // No SIM is inserted, and tearDown cleared earlier ones, so the carrier lookup finds no
        // number.
        int before = server.requests().size();

        AccountScreens.runSplash();
        SocialScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        // The carrier info lookup is still requested; only the bundle check is skipped.
        assertTrue(requests.toString(), requests.contains("GET /infojsondebug.php"));
        assertFalse(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        assertFalse(TelkomselManager.getInstance().isOnTelkomsel());
    }

    /**
     * The device id the SIM records are keyed by; under Robolectric it is read from the
     * Settings.Secure store.
     */
    private static String deviceId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
