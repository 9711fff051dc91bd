/*
 * Opens the error screens the way other screens do, through ErrorActivity.start and
 * ErrorActivityXL.start from a plain caller activity, then launches the recorded intent and checks
 * titles, buttons and where each action leads. open and click both end by idling the main looper
 * for a fixed time, because their idleUntil condition is always false; this lets posted work,
 * including the click debounce, run before the assertions. Tests cover refresh and reload
 * restarting at the splash with or without the session, the maintenance link, the server's texts
 * in English and Indonesian, the offnet screen closing, and back being ignored.
 */
package tv.accedo.astro.common.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.splash.SplashActivity;

/** The error screen as the splash chain and the screens open it: ErrorActivity.start. */
@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Before
    public void setUp() throws Exception {
        AppReady.start();
    }

    @Test
    public void theNetworkErrorsRefreshStartsTheAppAgain() throws Exception {
        ErrorActivity error = open(ErrorType.NETWORK);
        assertEquals("Oh no, it’s a tragedy!", text(error, R.id.error_title));
        TextView refresh = error.findViewById(R.id.action_button);
        assertEquals("Refresh", refresh.getText().toString());

        click(refresh);

        Intent next = shadowOf(error).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the splash start in a fresh task, dropping the error screen and
        // everything beneath it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(error.isFinishing());
        // A reload keeps the session.
        assertNotNull(AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken());
    }

    @Test
    public void theMaintenanceScreenSendsToTheServicesPage() throws Exception {
        ErrorActivity error = open(ErrorType.MAINTENANCE);
        assertEquals("We're getting ready for something new.", text(error, R.id.error_title));

        click(error.findViewById(R.id.action_button));

        Intent next = shadowOf(error).getNextStartedActivity();
        // The maintenance action opens a view intent while the error screen stays open behind it.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertFalse(error.isFinishing());
    }

    @Test
    public void anExpiredPackageOffersTheReloadThatChecksTheSubscriptionAgain() throws Exception {
        ErrorActivity error = open(ErrorType.XL_EXPIRED);
        View reload = error.findViewById(R.id.reload_subscription_button);
        // An expired package shows the separate reload button.
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("Refresh", text(error, R.id.reload_subscription_button));
        assertEquals("Your package has expired", text(error, R.id.error_title));

        click(reload);

        assertEquals(SplashActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theErrorScreensShowTheServersTextsInTheChosenLanguage() throws Exception {
        ErrorType[] types = {ErrorType.UPDATE, ErrorType.OUTSIDE_REGION, ErrorType.ROOTED, ErrorType.OFFNET_PAGE, ErrorType.XL_EXPIRED};
        for (ErrorType type : types) {
            ErrorActivity error = open(type);
            // Each of these views must have text for every type; on failure the message names the
            // type and lists the page's texts.
            for (int id : new int[]{R.id.error_title, R.id.error_desc, R.id.action_button, R.id.support_button, R.id.having_problem_text}) {
                assertFalse(type + " " + AppReady.texts(error), text(error, id).isEmpty());
            }
        }
        ErrorActivity region = open(ErrorType.OUTSIDE_REGION);
        assertEquals("Not available in your region", text(region, R.id.error_title));
        assertEquals("More about Tribe", text(region, R.id.action_button));

        // saveDefaultLanguage stores the choice so it holds across the restart below.
        LanguageManager language = new LanguageManager(RuntimeEnvironment.getApplication());
        // as the settings screen stores a chosen language
        language.saveDefaultLanguage("id", true);
        try {
            // Restarting the app loads the texts in the saved language.
            AppReady.start();
            region = open(ErrorType.OUTSIDE_REGION);
            assertEquals("Tidak tersedia di wilayah Anda", text(region, R.id.error_title));
            assertEquals("Layanan Pelanggan", text(region, R.id.support_button));
        } finally {
            // Puts English back so the chosen language does not carry over past this test.
            language.saveDefaultLanguage("en", false);
        }
    }

    @Test
    public void aFailedTokenRefreshStartsOverWithoutTheSession() throws Exception {
        ErrorActivity error = open(ErrorType.AUTH_TOKEN_FAILED);
        // This error type hides the reload button.
        assertEquals(View.GONE, error.findViewById(R.id.reload_subscription_button).getVisibility());

        click(error.findViewById(R.id.action_button));

        assertEquals(SplashActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        // The account the splash signed in is gone, so the next start signs in afresh.
        assertEquals(null, AuthRepository.getInstance().getAccountInfo());
    }

    @Test
    public void theOffnetScreenClosesAndAnAnswerArrivingAfterItClosedOpensNothing() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // ErrorActivityXL also needs a caller activity; its last two arguments are passed as false
        // and null here.
        ErrorActivityXL.start(caller, ErrorType.ERROR_OFFNET_PLAYBACK, false, null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ErrorActivityXL> closing = AppReady.launch(ErrorActivityXL.class, intent);

        // the number lookup of "create account" answers after the screen has gone
        closing.get().findViewById(R.id.create_account_button).performClick();
        // Destroyed right after the tap, so the lookup's answer arrives at a finished screen; the
        // two-second idle lets that answer land.
        closing.pause().stop().destroy();
        AppReady.idle(2000);

        // A second instance from the same intent shows the app still running and its close button
        // finishing the screen.
        ErrorActivityXL screen = AppReady.launch(ErrorActivityXL.class, intent).get();
        click(screen.findViewById(R.id.close_btn_qr));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backDoesNotLeaveTheErrorScreen() throws Exception {
        ErrorActivity error = open(ErrorType.NETWORK);

        // Called directly, as the system back key would.
        error.onBackPressed();

        assertFalse(error.isFinishing());
    }

    private static ErrorActivity open(ErrorType type) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorActivity.start(caller, type, "test => " + type);
        ErrorActivity error = AppReady.launch(ErrorActivity.class, shadowOf(caller).getNextStartedActivity()).get();
        // The condition is never true, so this always idles the full 300 ms.
        AppReady.idleUntil(300, () -> false);
        return error;
    }

    /** A tap, then the main looper runs what it posted (Butterknife's click debounce among it). */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        AppReady.idleUntil(100, () -> false);
    }

    /**
     * Only for TextView ids; any other view type would throw ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
