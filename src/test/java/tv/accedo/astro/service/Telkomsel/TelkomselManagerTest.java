package tv.accedo.astro.service.Telkomsel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.repository.AuthRepository;

/**
 * The splash's Telkomsel check on mobile data in Indonesia without a plan: the carrier lookup
 * finds the SIM's number, the bundle middleware gives a VideoMax line its account and plan, and
 * home shows the welcome popup once.
 */
@RunWith(RobolectricTestRunner.class)
public class TelkomselManagerTest {

    private final StubServer server = LocalServer.get();

    @After
    public void tearDown() {
        server.accounts().removeSims();
    }

    @Test
    public void aVideoMaxLineGetsItsPlanAndHomeShowsTheWelcomePopup() {
        server.accounts().insertSim(deviceId(), "6281234500001");
        int before = server.requests().size();

        AccountScreens.runSplash();
        AccountScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        TelkomselManager telkomsel = TelkomselManager.getInstance();
        assertTrue(telkomsel.isOnTelkomsel());
        assertTrue(telkomsel.isOnVideoMax());

        HomeActivity home = AccountScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.img_background));
        popup.findViewById(R.id.img_background).performClick();
        AccountScreens.idle(3);
        assertFalse(popup.isShowing());

        // The auto login with the middleware's credentials runs only while a login is under way
        // (AuthRepository.isReady), which the splash is not.
        assertFalse(AuthRepository.getInstance().isLoggedIn());
    }

    @Test
    public void aLineWithoutTheBundleGetsNothingAndNoPopup() {
        server.accounts().insertSim(deviceId(), "6281299990001");
        int before = server.requests().size();

        AccountScreens.runSplash();
        AccountScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        AccountScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == shownBefore || latest == null || latest.findViewById(R.id.img_background) == null);
    }

    @Test
    public void offTheCarriersNetworkTheBundleIsNotAskedFor() {
        int before = server.requests().size();

        AccountScreens.runSplash();
        AccountScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("GET /infojsondebug.php"));
        assertFalse(requests.toString(), requests.contains("POST /validateBundlePurchase"));
        assertFalse(TelkomselManager.getInstance().isOnTelkomsel());
    }

    private static String deviceId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
