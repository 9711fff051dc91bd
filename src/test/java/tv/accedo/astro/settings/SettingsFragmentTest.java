/*
 * Exercises the settings screen, opened as the menu's settings link opens it in AstroActivity,
 * against the stub server on a tall Robolectric display. Helpers open the screen, click a row by
 * its text, find the list in the popup a row opens, and gather texts. logIn and relinkFacebook
 * drive the repository's own observables, and await turns a single emission into a return value or
 * an AssertionError. Tests cover guest and subscriber rows, the Facebook page link, the language
 * switch and restart, the playback toggles, the debug backdoor and environment switcher, and
 * Facebook linking. The server and the auth, language and environment singletons outlive a test,
 * so tests log out and relink, and tearDown resets environment and language.
 */
package tv.accedo.astro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.PlaybackUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.onboarding.FacebookSignIn;
import tv.accedo.astro.onboarding.PhNumberFragment;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.profile.FacebookSsoHelper;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
// A tall phone, so that every settings row is laid out.
@Config(qualifiers = "h1000dp")
public class SettingsFragmentTest {

    @After
    public void tearDown() {
        // The process keeps these for the next test: back to the development environment and the
        // device language.
        AppEnvManager.setEnvironment(AppConstants.Environment.DEBUG);
        new LanguageManager(RuntimeEnvironment.getApplication()).saveDefaultLanguage("en", false);
    }

    @Test
    public void settingsFromTheMenuShowsItsRows() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();

        // Texts of the rows currently laid out in the settings list.
        List<String> texts = texts(screen.findViewById(R.id.settings_recyclerview));
        // A guest on a development build: language (two options in the metadata), subtitles,
        // Facebook page, and the debug rows; no phone or subscription rows.
        assertTrue(texts.toString(), texts.contains("App language"));
        assertTrue(texts.toString(), texts.contains("English"));
        assertTrue(texts.toString(), texts.contains("Default subtitles"));
        assertTrue(texts.toString(), texts.contains("Visit our Facebook page"));
        assertTrue(texts.toString(), texts.contains("Appgrid profile"));
        assertTrue(texts.toString(), texts.contains("debug"));
        assertTrue(texts.toString(), texts.contains("Video playback backdoor"));
        assertFalse(texts.toString(), texts.contains("Update phone number"));
        assertFalse(texts.toString(), texts.contains("No subscription found"));
    }

    @Test
    public void theFacebookPageRowOpensTheConfiguredPage() throws Exception {
        StubServer server = AppReady.start();
        AstroActivity screen = openSettings();

        clickRowWithText(screen, "Visit our Facebook page");

        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is built from the server's configuration: the stub's base URL plus a
        // fixed path.
        assertEquals(server.baseUrl() + "pages/facebook", page.getDataString());
    }

    @Test
    public void choosingAnotherLanguageRestartsWithTheServersStringsForIt() throws Exception {
        StubServer server = AppReady.start();
        AstroActivity screen = openSettings();

        clickRowWithText(screen, "App language");
        ListView options = popupList();
        // Index 1 is the language other than the current one.
        assertEquals(2, options.getAdapter().getCount());
        // performItemClick with no view, position 1 and id 1, as a tap on the second option would
        // give.
        options.performItemClick(null, 1, 1);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Change language?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Counted before confirming, so the strings request is looked for only among calls made
        // after the restart was requested.
        int before = server.requests().size();
        confirm.findViewById(R.id.btnOK).performClick();

        // The app starts again from its launcher, which loads the chosen language's strings.
        Intent restart = Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Launches the restart intent as the system would and allows up to 20 s for the splash to
        // finish, by which point it has loaded the new language's content.
        SplashActivity splash = AppReady.launch(SplashActivity.class, restart).get();
        assertTrue(AppReady.idleUntil(20000, splash::isFinishing));
        assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /content/entry/auth-settings"));

        // The stored code and a translated menu title together show that the server's strings for
        // the chosen language are in use.
        assertEquals("id", new LanguageManager(splash).getDefaultLanguageCode());
        assertEquals("Pengaturan", splash.translate("menuSettings"));
        List<String> texts = texts(openSettings().findViewById(R.id.settings_recyclerview));
        assertTrue(texts.toString(), texts.contains("Bahasa aplikasi"));
        assertTrue(texts.toString(), texts.contains("Bahasa Indonesia"));
        assertTrue(texts.toString(), texts.contains("Subtitle bawaan"));

        // The guest home's login bar reads the chosen language's text.
        HomeActivity home = AppReady.launch(AppReady.startedBy(HomeActivity::start));
        RecyclerView rows = home.findViewById(R.id.home_items);
        // Waits up to 5 s for the login prompt row to be bound before reading its text.
        assertTrue(AppReady.idleUntil(5000, () -> rows.findViewById(R.id.login_prompt_button) != null));
        assertTrue(texts(rows).toString(), texts(rows).contains("Masuk atau buat akun untuk menikmati Tribe sepenuhnya."));
    }

    @Test
    public void choosingTheCurrentLanguageChangesNothing() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();
        // The dialog showing before the pick; choosing the current language must open no
        // confirmation, so the latest dialog stays the same.
        Dialog shown = ShadowDialog.getLatestDialog();

        clickRowWithText(screen, "App language");
        // Position 0 is the language already in use.
        popupList().performItemClick(null, 0, 0);

        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theToggleRowsChangeWhatPlaybackReads() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();
        // Both playback settings start out on.
        assertTrue(PlaybackUtils.isSubtitleEnabled(screen));
        assertTrue(PlaybackUtils.shouldShowAd(screen));

        clickRowWithText(screen, "Default subtitles");
        // Idles 300 ms so the toggle's write and the row's rebind take place before reading.
        AppReady.idleUntil(300, () -> false);
        assertFalse(PlaybackUtils.isSubtitleEnabled(screen));
        assertTrue(texts(screen.findViewById(R.id.settings_recyclerview)).contains("Off"));

        clickRowWithText(screen, "Video ad show");
        AppReady.idleUntil(300, () -> false);
        assertFalse(PlaybackUtils.shouldShowAd(screen));
        // The ad row shows the raw boolean value.
        assertTrue(texts(screen.findViewById(R.id.settings_recyclerview)).contains("false"));
    }

    @Test
    public void theBackdoorRowPlaysTheProgramWithTheGivenId() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();

        clickRowWithText(screen, "Video playback backdoor");
        Dialog backdoor = ShadowDialog.getLatestDialog();
        assertEquals("Video Playback Backdoor", ((TextView) backdoor.findViewById(R.id.title)).getText().toString());
        // OK stays disabled until an id is typed.
        assertFalse(backdoor.findViewById(R.id.btn_OK).isEnabled());
        ((EditText) backdoor.findViewById(R.id.text_data)).setText("1001");
        backdoor.findViewById(R.id.btn_OK).performClick();

        Intent[] player = new Intent[1];
        // Allows up to 10 s for the program lookup by id to finish before the player is started.
        assertTrue(AppReady.idleUntil(10000, () -> (player[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(PlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals("1001", player[0].getStringExtra("extraProgramGuId"));
        // The asset name comes from the looked-up program, not from what was typed.
        assertEquals("The Last Harbour", player[0].getStringExtra("assetName"));
    }

    @Test
    public void anUnknownBackdoorIdPlaysNothing() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();

        clickRowWithText(screen, "Video playback backdoor");
        Dialog backdoor = ShadowDialog.getLatestDialog();
        ((EditText) backdoor.findViewById(R.id.text_data)).setText("no-such-program");
        backdoor.findViewById(R.id.btn_OK).performClick();

        // After 1.5 s an id with no program has started no activity.
        AppReady.idleUntil(1500, () -> false);
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSubscriberGetsThePhoneAndSubscriptionRows() throws Exception {
        AppReady.start();
        // Logs in before opening settings so the screen builds the subscriber rows.
        logIn("subscriber@stub.example", "stub-password-1");
        AstroActivity screen = openSettings();
        // The subscription row settles once the packages are in.
        AppReady.idleUntil(5000, () -> texts(screen.findViewById(R.id.settings_recyclerview)).contains("Your plan renews on 31 Dec 2099"));

        List<String> texts = texts(screen.findViewById(R.id.settings_recyclerview));
        assertTrue(texts.toString(), texts.contains("Your plan renews on 31 Dec 2099"));
        assertTrue(texts.toString(), texts.contains("Update phone number"));

        clickRowWithText(screen, "Update phone number");
        AppReady.idleUntil(300, () -> false);
        PhNumberFragment phone = null;
        // Scans the attached fragments; the last PhNumberFragment found is kept.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhNumberFragment) phone = (PhNumberFragment) f;
        }
        assertNotNull("the phone number screen did not open", phone);
        assertTrue(phone.isAdded());
        // This argument value marks the phone screen as opened from settings.
        assertEquals("setting", phone.getArguments().getString("FragmentBundle"));
        // Blocking logout, so the next test starts as a guest.
        AuthRepository.getInstance().logout().toBlocking().first();
    }

    @Test
    public void aRenewalDateTheRowCannotReadIsLeftOut() {
        // The server's end date without milliseconds does not parse; the row still shows.
        assertEquals("Your plan renews on ", tv.accedo.astro.common.utils.StringUtils.fillSubscriptionTemplate("",
                "Your plan renews on {date}", "2099-12-31T23:59:59+0700"));
    }

    @Test
    public void aLinkedSubscriberUnlinksFacebookAfterConfirming() throws Exception {
        StubServer server = AppReady.start();
        logIn("subscriber@stub.example", "stub-password-1");
        // try/finally relinks the shared account and logs out even when an assertion fails, so
        // other tests still find it linked.
        try {
            AstroActivity screen = openSettings();
            TextView button = screen.findViewById(R.id.connect_with_facebook);
            assertEquals("Unlink Facebook account", button.getText().toString());
            int before = server.requests().size();

            button.performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("Are you sure?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
            confirm.findViewById(R.id.btnOK).performClick();

            // The button's label switching back is the sign that both unlink calls finished.
            assertTrue(AppReady.idleUntil(10000, () -> "Connect to Facebook".equals(button.getText().toString())));
            List<String> requests = server.requests().subList(before, server.requests().size());
            // Unlinking makes two calls: deleting the profile's Facebook login service and the
            // unlink endpoint.
            assertTrue(requests.toString(), requests.contains("DELETE /api/v3/profiles/20001/login_services/fb-stub-10001"));
            assertTrue(requests.toString(), requests.contains("POST /api/facebook/unlinkfbidfromuser"));
            assertFalse(FacebookSsoHelper.isFacebookLinked());
        } finally {
            relinkFacebook("fb-stub-10001", "subscriber@stub.example");
            AuthRepository.getInstance().logout().toBlocking().first();
        }
    }

    @Test
    public void aNewEmailAccountLinksAndUnlinksFacebookAndKeepsItsEmailLogin() throws Exception {
        StubServer server = AppReady.start();
        FacebookSignIn.useStandIn();
        // Milliseconds mod 100000 give a suffix of up to five digits (a clock reading ending in
        // 12345 gives 12345), so repeated runs against the shared server usually register an
        // unused address.
        String email = "settings" + System.currentTimeMillis() % 100000 + "@stub.example";
        AccountScreens.register(email, "fanpass123");
        AstroActivity screen = openSettings();
        TextView button = screen.findViewById(R.id.connect_with_facebook);
        assertEquals("Connect to Facebook", button.getText().toString());

        button.performClick();
        FacebookSignIn.signIn(screen, "newfan@stub.example", "fb-password-2");
        // Linking finished once the label reads "Unlink Facebook account".
        assertTrue(AppReady.idleUntil(10000, () -> "Unlink Facebook account".equals(button.getText().toString())));
        int before = server.requests().size();
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(AppReady.idleUntil(10000, () -> "Connect to Facebook".equals(button.getText().toString())));
        List<String> requests = AppReady.requestsSince(server, before);
        // The unlink deletes the login service whose id ends the request path.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.endsWith("/login_services/7100000020001")));

        // The e-mail login service stays: once the address is confirmed, the account logs in by e-mail.
        Matcher link = Pattern.compile("(http://\\S+)").matcher(server.accounts().mailsTo(email).get(0));
        assertTrue(link.find());
        assertEquals(200, ((HttpURLConnection) new URL(link.group(1)).openConnection()).getResponseCode());
        AuthRepository.getInstance().logout().toBlocking().first();
        AppReady.start();
        AccountScreens.logIn(email, "fanpass123");
        // The token's user email shows that email login still works after the Facebook unlink.
        assertEquals(email, AuthRepository.getInstance().getAuthorizationToken().getUser().getEmail());
        AuthRepository.getInstance().logout().toBlocking().first();
    }

    /**
     * Puts the Facebook link back on the shared server with the calls FacebookSsoHelper makes
     * once Facebook has answered (the Facebook login itself is Facebook's own screen).
     */
    private static void relinkFacebook(String facebookId, String email) throws InterruptedException {
        AuthRepository auth = AuthRepository.getInstance();
        // The portal user id goes into both the body and the signature.
        String portalUserId = await(auth.fetchPortalUserId(auth.buildSigningRequest()));
        String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
        Date now = new Date();
        SigningBody body = new SigningBody();
        body.setBusinesstoken(facebookId);
        body.setFbemail(email);
        body.setLanguage("Eng");
        body.setPartnerkey(partnerKey);
        body.setPortaluserid(portalUserId);
        // The signature covers the same five values as the body, concatenated in this order; the
        // same Date is used for the signing time and the timestamp so they match.
        String signature = AuthUtils.buildPartnerSignature(now, facebookId + email + "Eng" + partnerKey + portalUserId);
        SigningInfo info = new SigningInfo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(now), signature);
        await(auth.linkFacebookId(AuthUtils.toJson2(new SSOUserInfo(info, body))));
        // Re-registers the Facebook login service on the current profile, completing the relink.
        await(auth.fetchLoginServices(String.valueOf(auth.getCurrentProfile().getId()), AuthUtils.buildFacebookLoginJson(facebookId)));
    }

    private static <T> T await(rx.Observable<T> observable) throws InterruptedException {
        Object[] result = new Object[1];
        // Wrapping the value in a one-element array keeps a null emission distinct from no result
        // yet, and a Throwable value distinct from an error.
        observable.first().subscribe(value -> result[0] = new Object[]{value}, error -> result[0] = error);
        assertTrue(AppReady.idleUntil(10000, () -> result[0] != null));
        // Errors become an AssertionError, so the test fails with the cause attached.
        if (result[0] instanceof Throwable) throw new AssertionError(result[0]);
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result[0])[0];
        return value;
    }

    /** Logs in with email and password through the call the account screen makes. */
    static void logIn(String email, String password) throws InterruptedException {
        // The signed JSON the account screen sends, built from the credentials.
        String ticketRequest = SsoOnboardingManager.getInstance().buildSignedJson2(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"), "Eng", email, password);
        Object[] result = new Object[1];
        AuthRepository.getInstance().loginWithSsoTicket(ticketRequest)
                .subscribe(profile -> result[0] = profile, error -> result[0] = error);
        assertTrue("login did not finish", AppReady.idleUntil(15000, () -> result[0] != null));
        assertTrue(String.valueOf(result[0]), AuthRepository.getInstance().isLoggedIn());
    }

    @Test
    public void aReleaseBuildHasNoDebugRows() throws Exception {
        AppReady.start();
        // Switched after start but before settings opens, so the screen builds its rows for a
        // release build.
        AppEnvManager.setEnvironment(AppConstants.Environment.RELEASE);

        List<String> texts = texts(openSettings().findViewById(R.id.settings_recyclerview));

        assertTrue(texts.toString(), texts.contains("App language"));
        assertFalse(texts.toString(), texts.contains("Appgrid profile"));
        assertFalse(texts.toString(), texts.contains("Video playback backdoor"));
        assertFalse(texts.toString(), texts.contains("Video ad show"));
    }

    @Test
    public void theEnvironmentRowStoresTheChosenEnvironmentAndRestarts() throws Exception {
        AppReady.start();
        AstroActivity screen = openSettings();
        // The development environment has a local server, so its null value later proves the
        // switch happened.
        assertNotNull(AppEnvManager.getLocalServer());

        clickRowWithText(screen, "Appgrid profile");
        ListView environments = popupList();
        // getView(1, null, list) builds the row for position 1 so its label can be read.
        assertEquals("STAGING", ((TextView) environments.getAdapter().getView(1, null, environments)).getText().toString());

        // The switcher ends the process so that the app starts in the new environment; the test
        // JVM stays up and sees the exit request instead.
        SecurityManager previous = System.getSecurityManager();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            // The exit is turned into a SecurityException thrown out of the click and caught here.
            environments.performItemClick(null, 1, 1);
        } catch (SecurityException expected) {
            // the exit
        } finally {
            System.setSecurityManager(previous);
        }

        // The trap recorded exit status 0.
        assertEquals(Integer.valueOf(0), trap.status);
        assertEquals("staging", SecurePrefs.getInstance(screen).getString("app_environment"));
        assertEquals(AppConstants.Environment.STAGING, AppEnvManager.getCurrentEnv());
        // Staging has no local server: its AppGrid address is the staging one.
        assertNull(AppEnvManager.getLocalServer());
        assertEquals("https://appgrid-staging.backend.example", AppEnvManager.getAppGridUrl());
        Intent restart = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masks out other flags: both NEW_TASK and CLEAR_TASK must be set on the restart.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Opens settings the way the menu's tribe://settings entry does (NavigationRouter.openPage). */
    static AstroActivity openSettings() throws InterruptedException {
        // A plain host activity starts AstroActivity with the settings link; its recorded start
        // intent is then launched for real.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AstroActivity.start(host, "tribe://settings", null);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        AstroActivity screen = AppReady.launch(AstroActivity.class, intent).get();
        AppReady.idleUntil(500, () -> false);
        return screen;
    }

    static void clickRowWithText(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.settings_recyclerview);
        // Only attached children are searched, so a row must be laid out to be found; the tall
        // screen qualifier keeps every row on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // The failure lists every text in the list.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    static ListView popupList() {
        // The most recent popup window the application shadow recorded.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue(popup.isShowing());
        return find(popup.getContentView(), ListView.class);
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        return AppReady.texts(view);
    }

    /** Turns System.exit / Runtime.exit into an exception and allows everything else. */
    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        /**
         * Status of the last exit request, or null when none was made.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit, so the test JVM keeps running.
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission check passes, so the test runs normally while the trap is
         * installed.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }
    }
}
