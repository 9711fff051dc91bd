/*
 * Drives the settings flow that changes the account's phone number. Each test runs the splash,
 * logs in, opens settings through a deep link, taps "Update phone number", types a local number
 * and waits for the passcode screen. The server's account records give the passcode really sent,
 * which lets the tests type a right or wrong code. Its recorded requests let them count passcode
 * requests. requestPasscode sets passcodesBefore and passcodeRequests subtracts it, so the counts
 * start from the moment the number was submitted.
 */
package tv.accedo.astro.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Updating the phone number as a subscriber does it: Settings, "Update phone number", the number,
 * then the 4-digit passcode the stand-in texted to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OTPFragmentTest {

    /**
     * The assertions read this server's list of answered requests, each recorded as "METHOD path",
     * and the passcodes it issued per number.
     */
    private final StubServer server = LocalServer.get();
    private AstroActivity settings;
    /**
     * Count of passcode POSTs already recorded when requestPasscode ran, so the first request of a
     * test counts as 1 in passcodeRequests.
     */
    private int passcodesBefore;

    @Before
    public void setUp() {
        // The order is splash, then login, then settings, so settings open for the signed-in
        // subscriber.
        AccountScreens.runSplash();
        AccountScreens.logIn("subscriber@stub.example", "stub-password-1");
        settings = openSettings();
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneUpdatesThePhone() {
        // Builds a unique number from the clock. For example, millis % 100000000 = 23456789 plus
        // 100000000 gives 123456789, so msisdn is "62817123456789" (always 9 digits after the
        // prefix).
        String msisdn = "62817" + (System.currentTimeMillis() % 100000000L + 100000000L);
        // The field gets the local form: the first two characters replaced by "0", e.g.
        // "0817123456789".
        OTPFragment otp = requestPasscode("0" + msisdn.substring(2));
        // Looked up by the full number, so a null here also means the app did not send the number
        // in that form.
        String sent = server.accounts().passcodeSentTo(msisdn);
        assertNotNull(sent);
        assertEquals(4, sent.length());

        // Picks a code that surely differs from the one sent.
        String wrong = sent.equals("0000") ? "1111" : "0000";
        enterPin(otp, wrong);
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Invalid code"), 10000));

        enterPin(otp, sent);
        // The passcode screen leaving the activity is the sign that the right code was accepted.
        assertTrue(SocialScreens.waitFor(() -> !otp.isAdded(), 10000));
        List<String> requests = server.requests();
        // Accepting the code must write both the user and the profile record of the signed-in
        // account.
        assertTrue(requests.toString(), requests.contains("PATCH /api/v3/users/10001"));
        assertTrue(requests.toString(), requests.contains("PATCH /api/v3/profiles/20001"));
        // The account's number as the server now gives it.
        AuthorizationToken[] refreshed = new AuthorizationToken[1];
        // A one-slot array lets the lambda keep the token; waitFor then polls until the
        // asynchronous refresh has delivered it.
        AuthRepository.getInstance().refreshAuthorization().subscribe(token -> refreshed[0] = token);
        assertTrue(SocialScreens.waitFor(() -> refreshed[0] != null, 10000));
        // Compared as text, so it is the full number (not the local form typed) that the server
        // now holds.
        assertEquals(msisdn, String.valueOf(refreshed[0].getUser().getMsisdn()));
    }

    @Test
    public void expiredCodeOffersANewOneAndTheFourthRequestIsBlocked() {
        // A different prefix from the other tests keeps the numbers apart even when they come from
        // the same clock value.
        String msisdn = "62818" + (System.currentTimeMillis() % 100000000L + 100000000L);
        OTPFragment otp = requestPasscode("0" + msisdn.substring(2));
        // Counted from passcodesBefore, so only this test's submit is seen.
        assertEquals(1, passcodeRequests());

        // Makes the code already sent stale, so typing it must reach the expired-code dialog
        // rather than succeed.
        server.accounts().expirePasscodes();
        enterPin(otp, server.accounts().passcodeSentTo(msisdn));
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Code expired"), 10000));
        AccountScreens.clickDialogButton("Resend code");
        // "Resend code" in the dialog is the second request.
        assertTrue(SocialScreens.waitFor(() -> passcodeRequests() == 2, 10000));

        // Each tap on the screen's resend view is one more request, taking the count to 3 and then
        // 4.
        View resend = AccountScreens.view(otp, R.id.resend);
        resend.performClick();
        assertTrue(SocialScreens.waitFor(() -> passcodeRequests() == 3, 10000));
        resend.performClick();
        assertTrue(SocialScreens.waitFor(() -> passcodeRequests() == 4, 10000));

        // Three requests from this screen in five minutes: the next one is not sent.
        resend.performClick();
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Too many attempts"), 10000));
        // Extra idling before the recount, so a request that went out after the dialog would still
        // be counted.
        SocialScreens.idle(10);
        assertEquals(4, passcodeRequests());

        // The newest code still works.
        enterPin(otp, server.accounts().passcodeSentTo(msisdn));
        // With the fifth request refused, the code from the fourth is the newest one the server
        // holds, and it still closes the screen.
        assertTrue(SocialScreens.waitFor(() -> !otp.isAdded(), 10000));
    }

    @Test
    public void aNumberOfAnotherCarrierGoesToTheNonXlScreen() {
        // The same steps as requestPasscode, done by hand because no passcode screen is expected
        // here.
        clickRow(settings, "Update phone number");
        PhNumberFragment number = SocialScreens.fragment(settings, PhNumberFragment.class);
        ((EditText) AccountScreens.view(number, R.id.phone_field)).setText("081299990000");
        AccountScreens.view(number, R.id.sendSms).performClick();

        assertTrue(SocialScreens.waitFor(() -> SocialScreens.fragment(settings, NonXLPhoneFragment.class) != null, 10000));
        assertNull(SocialScreens.fragment(settings, OTPFragment.class));
        // "081299990000" in its full form; finding no passcode for it shows that none was
        // requested.
        assertNull(server.accounts().passcodeSentTo("6281299990000"));
    }

    /**
     * Signed in with Facebook, the user gives another carrier's number; "Try again" continues as
     * onboarding, so the passcode leads to the fans screen. It asks Facebook for the friends on
     * the service with the user's token; the app's Facebook login asks only "email", not
     * "user_friends", so Facebook names none and no profiles are looked up. Skip goes home.
     */
    @Test
    public void tryAgainWithAnotherNumberLeadsToTheFansScreen() throws Exception {
        // Must be switched on before the Facebook button is tapped, so that signIn below can
        // complete that login.
        FacebookSignIn.useStandIn();
        AccountActivity account = SocialScreens.open(AccountActivity.class, null);
        AccountScreens.view(SocialScreens.fragment(account, AccountFragment.class), R.id.continue_with_facebook).performClick();
        FacebookSignIn.signIn(account, "subscriber@stub.example", "fb-password-1");
        // A started activity marks the end of the Facebook login; settings are used only after it.
        assertTrue(SocialScreens.waitFor(() -> SocialScreens.nextStarted() != null, 15000));

        clickRow(settings, "Update phone number");
        PhNumberFragment number = SocialScreens.fragment(settings, PhNumberFragment.class);
        ((EditText) AccountScreens.view(number, R.id.phone_field)).setText("081299990000");
        AccountScreens.view(number, R.id.sendSms).performClick();
        NonXLPhoneFragment[] nonXl = new NonXLPhoneFragment[1];
        // A one-slot array because the lambda can only capture effectively final locals; it also
        // hands the found fragment to the next line.
        assertTrue(SocialScreens.waitFor(() -> (nonXl[0] = SocialScreens.fragment(settings, NonXLPhoneFragment.class)) != null, 10000));
        AccountScreens.view(nonXl[0], R.id.tryAgain).performClick();
        // The screens left behind close a second later.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(number.isAdded());
        // The number screen opened by "Try again", not the first one.
        PhNumberFragment again = SocialScreens.fragment(settings, PhNumberFragment.class);

        String msisdn = "62819" + (System.currentTimeMillis() % 100000000L + 100000000L);
        ((EditText) AccountScreens.view(again, R.id.phone_field)).setText("0" + msisdn.substring(2));
        AccountScreens.view(again, R.id.sendSms).performClick();
        OTPFragment[] otp = new OTPFragment[1];
        assertTrue(SocialScreens.waitFor(() -> (otp[0] = SocialScreens.fragment(settings, OTPFragment.class)) != null, 10000));
        // Request count before the PIN, so only the requests the fans screen causes are sliced out
        // below.
        int before = server.requests().size();
        enterPin(otp[0], server.accounts().passcodeSentTo(msisdn));

        ConnectWithFansFragment[] fans = new ConnectWithFansFragment[1];
        assertTrue(SocialScreens.waitFor(() -> (fans[0] = SocialScreens.fragment(settings, ConnectWithFansFragment.class)) != null, 10000));
        // The progress view going away means the friends lookup has finished, so all of its
        // requests are recorded.
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.view(fans[0], R.id.progress).getVisibility() == View.GONE, 10000));
        List<String> requests = server.requests().subList(before, server.requests().size());
        // Matches any versioned friends path of the Graph API, e.g. "GET /v2.8/me/friends".
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.matches("GET /v[0-9.]+/me/friends")));
        assertFalse(requests.toString(), requests.contains("GET /api/v3/profiles"));
        RecyclerView.Adapter<?> listed = ((RecyclerView) AccountScreens.view(fans[0], R.id.followersListView)).getAdapter();
        // An adapter that was never set counts as an empty list.
        assertTrue(listed == null || listed.getItemCount() == 0);
        List<String> words = SocialScreens.texts(fans[0].getView());
        assertTrue(words.toString(), words.containsAll(java.util.Arrays.asList("Follow other fans", "Invite friends", "Skip")));

        AccountScreens.view(fans[0], R.id.skipDone).performClick();
        Intent[] next = new Intent[1];
        assertTrue(SocialScreens.waitFor(() -> (next[0] = SocialScreens.nextStarted()) != null, 10000));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // As above, the fans screen closes only after a second of looper time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(fans[0].isAdded());
    }

    /**
     * Counts "POST /api/v3/passcodes" entries and subtracts the baseline, e.g. 3 recorded with a
     * baseline of 2 gives 1.
     */
    private int passcodeRequests() {
        int count = 0;
        for (String request : server.requests()) {
            if (request.equals("POST /api/v3/passcodes")) count++;
        }
        return count - passcodesBefore;
    }

    private OTPFragment requestPasscode(String localNumber) {
        // Zeroed first because passcodeRequests subtracts the field; without it, the new baseline
        // would be off by the previous one.
        passcodesBefore = 0;
        passcodesBefore = passcodeRequests();
        clickRow(settings, "Update phone number");
        PhNumberFragment number = SocialScreens.fragment(settings, PhNumberFragment.class);
        assertNotNull(number);
        ((EditText) AccountScreens.view(number, R.id.phone_field)).setText(localNumber);
        AccountScreens.view(number, R.id.sendSms).performClick();
        OTPFragment[] otp = new OTPFragment[1];
        // The dialog texts are the failure message, so an error dialog shown instead of the
        // passcode screen appears in the report.
        assertTrue(AccountScreens.latestDialogTexts().toString(),
                SocialScreens.waitFor(() -> (otp[0] = SocialScreens.fragment(settings, OTPFragment.class)) != null, 10000));
        return otp[0];
    }

    private static void enterPin(OTPFragment otp, String pin) {
        EditText hidden = (EditText) AccountScreens.view(otp, R.id.hidden);
        // Cleared first so a code typed earlier does not prefix the new one.
        hidden.setText("");
        // Sets each growing prefix, e.g. "1", "12", "123", "1234", so text listeners see the
        // digits arrive one by one as when typed.
        for (int i = 1; i <= pin.length(); i++) hidden.setText(pin.substring(0, i));
        AccountScreens.view(otp, R.id.submit).performClick();
    }

    /**
     * Starts settings by its deep link from a throwaway host activity and opens AstroActivity with
     * the intent Robolectric recorded for that start.
     */
    static AstroActivity openSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AstroActivity.start(host, "tribe://settings", null);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return SocialScreens.open(AstroActivity.class, intent);
    }

    /**
     * Taps the first settings row whose texts include the given one; fails with every text seen if
     * none does.
     */
    static void clickRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.settings_recyclerview);
        List<String> all = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so a row outside the visible area
        // is not searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            AccountScreens.collectTexts(row, texts);
            all.addAll(texts);
            if (texts.contains(text)) {
                row.performClick();
                SocialScreens.idle(5);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + all);
    }
}
