/*
 * Drives the account dialog in AccountActivity through Robolectric against the local StubServer:
 * email login, local and server-side refusals, forgotten password, registration with email
 * verification, and Facebook login for linked and new users. Each test starts from setUp's splash
 * run and opens the dialog with openAccount, toggled to login unless registering. It fills the
 * fields with submit and then waits on waitForNextScreen or on dialog texts. Outcomes are read
 * back from the server's request log and mailboxes and from the AuthRepository singleton.
 */
package tv.accedo.astro.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * The account dialog as AccountActivity opens it (register mode, toggled to login by the user),
 * against the stand-in's SSO and Tribe endpoints, after the splash has configured the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * The request log keeps entries from earlier steps, so tests save its size and look only at
     * the slice that follows.
     */
    private final StubServer server = LocalServer.get();

    @Before
    public void setUp() {
        // The splash leaves a configured app with a guest session; taking its started intent next
        // keeps that intent from being mistaken for the screen a test waits for.
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
    }

    @Test
    public void emailLoginReachesHome() {
        // The size is saved before the dialog opens, so the slice covers the whole login: SSO
        // login, ticket validation and the token fetch.
        int before = server.requests().size();
        AccountFragment fragment = openAccount(false);

        submit(fragment, "subscriber@stub.example", "stub-password-1");

        Intent next = waitForNextScreen();
        assertNotNull("no screen opened; dialog: " + AccountScreens.latestDialogTexts(), next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /api/sso/login"));
        assertTrue(requests.toString(), requests.contains("POST /api/sso/validatessoticket"));
        assertTrue(requests.toString(), requests.contains("GET /api/v3/mpx/token"));
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        // The login is expected to resolve to user 10001 with an active subscription.
        assertEquals("10001", AuthRepository.getInstance().getUserId());
        assertTrue(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
    }

    @Test
    public void anEmptyFieldAShortPasswordAndAWrongPasswordAreRefused() {
        AccountFragment fragment = openAccount(false);
        View button = AccountScreens.view(fragment, R.id.login_or_signup_button);
        ((EditText) AccountScreens.view(fragment, R.id.email)).setText("subscriber@stub.example");
        // The button stays disabled while the password field is empty.
        assertFalse("both fields are needed", button.isEnabled());

        // The email passes the SSO policy; a password under 8 characters never leaves the device.
        int before = server.requests().size();
        // The six-character 'short1' is under the limit of 8, so neither the password policy check
        // nor the login request may appear in the slice.
        submit(fragment, "subscriber@stub.example", "short1");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().size() > 0, 10000));
        TextView passwordError = (TextView) AccountScreens.view(fragment, R.id.password_error_text);
        assertEquals(View.VISIBLE, passwordError.getVisibility());
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertFalse(requests.toString(), requests.contains("POST /api/sso/checkpasswordpolicy"));
        assertFalse(requests.toString(), requests.contains("POST /api/sso/login"));
        // Dismissed so that the next refusal's dialog is the newest showing one, which is the only
        // dialog latestDialogTexts reads.
        AccountScreens.clickDialogButton("OK");

        // An email of spaces is never sent; the screen comes back for another try.
        submit(fragment, "   ", "fanpass123");
        SocialScreens.idle(5);
        // Alpha 1 and an enabled button mean the form is ready for another try; no dialog is
        // waited for in this case.
        assertEquals(1f, AccountScreens.view(fragment, R.id.feedback_layout).getAlpha(), 0f);
        assertTrue(AccountScreens.view(fragment, R.id.login_or_signup_button).isEnabled());

        submit(fragment, "subscriber@stub.example", "not-the-password");
        // A wrong password does reach the server, and its refusal comes back as this dialog. No
        // screen starts and the session stays a guest one.
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("The password you entered is incorrect."), 10000));
        assertNull(SocialScreens.nextStarted());
        assertFalse(AuthRepository.getInstance().isLoggedIn());
    }

    @Test
    public void forgotPasswordMailsAResetLinkToAKnownAddressOnly() {
        AccountFragment fragment = openAccount(false);
        AccountScreens.view(fragment, R.id.forgot_pwd).performClick();
        // Tapping forgot password adds ForgotPasswordFragment to the same activity; idling lets
        // that finish before the fragment is looked up.
        SocialScreens.idle(5);
        ForgotPasswordFragment forgot = SocialScreens.fragment(fragment.getActivity(), ForgotPasswordFragment.class);
        assertNotNull(forgot);
        EditText email = (EditText) AccountScreens.view(forgot, R.id.email);
        View reset = AccountScreens.view(forgot, R.id.reset_pwd);

        email.setText("not-an-address");
        reset.performClick();
        // Checked right after the click with no waiting, so the malformed address is expected to
        // be refused before any request.
        assertTrue(AccountScreens.latestDialogTexts().toString(), AccountScreens.latestDialogTexts().contains("Invalid email"));
        AccountScreens.clickDialogButton("OK");

        email.setText("nobody@stub.example");
        reset.performClick();
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Email not found"), 10000));
        AccountScreens.clickDialogButton("OK");

        // Counting the mails first makes the check exact: one more mail after the reset. The
        // address is typed with a capital F yet counted in lowercase, so the lookup is expected to
        // ignore case.
        int mails = server.accounts().mailsTo("free@stub.example").size();
        email.setText("Free@stub.example");
        reset.performClick();
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Link sent"), 10000));
        assertEquals(mails + 1, server.accounts().mailsTo("free@stub.example").size());
        AccountScreens.clickDialogButton("OK");
        // Confirming the success dialog is expected to close the forgot-password screen.
        assertTrue(SocialScreens.waitFor(() -> !forgot.isAdded(), 5000));
    }

    @Test
    public void registrationCreatesTheUserAndLoginWaitsForTheValidatedEmail() throws Exception {
        // The millisecond clock modulo 100000 gives an address that changes between runs; for
        // example, a clock ending in 4312345 gives fan12345.
        String email = "fan" + System.currentTimeMillis() % 100000 + "@stub.example";
        AccountFragment fragment = openAccount(true);

        submit(fragment, email, "fanpass123");

        Intent next = waitForNextScreen();
        assertNotNull("no screen opened; dialog: " + AccountScreens.latestDialogTexts(), next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> requests = server.requests();
        // Searches the whole log; registration is expected to call both the v3 user creation and
        // the createuser endpoint.
        assertTrue(requests.toString(), requests.contains("POST /api/v3/users/"));
        assertTrue(requests.toString(), requests.contains("POST /api/createuser/createuser"));
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        assertEquals(email, AuthRepository.getInstance().getAuthorizationToken().getUser().getEmail());
        List<String> mails = server.accounts().mailsTo(email);
        // Exactly one mail, the one holding the verification link, is expected for the new
        // address.
        assertEquals(1, mails.size());

        // After a restart (a guest session again), the new account can't log in by email until the
        // link in the mail is followed.
        AccountScreens.runSplash();
        // Running the splash again replaces the registered session with a guest one, and its
        // started intent is drained as in setUp.
        SocialScreens.nextStarted();
        AccountFragment login = openAccount(false);
        submit(login, email, "fanpass123");
        // The new account's email login is refused until the mailed link is followed.
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Email not verified"), 10000));
        assertNull(SocialScreens.nextStarted());

        // Takes the first http link in the mail body, up to the next whitespace.
        Matcher link = Pattern.compile("(http://\\S+)").matcher(mails.get(0));
        assertTrue(link.find());
        // Fetching the link plays the user's click on it. A 200 response and a fully read body
        // come before the login is tried again.
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group(1)).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream ignored = connection.getInputStream()) {
            // the confirmation page
        }

        submit(login, email, "fanpass123");
        next = waitForNextScreen();
        assertNotNull("no screen opened; dialog: " + AccountScreens.latestDialogTexts(), next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void facebookLoginOfALinkedUserReachesHome() throws Exception {
        FacebookSignIn.useStandIn();
        AccountFragment fragment = openAccount(false);
        // The size is saved after the dialog opens, so the slice holds only the Facebook flow's
        // requests.
        int before = server.requests().size();

        AccountScreens.view(fragment, R.id.continue_with_facebook).performClick();
        // signIn finishes the Facebook login activity that the click started and returns its
        // result to this activity.
        FacebookSignIn.signIn(fragment.getActivity(), "subscriber@stub.example", "fb-password-1");

        Intent next = waitForNextScreen();
        assertNotNull("no screen opened; dialog: " + AccountScreens.latestDialogTexts(), next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> requests = server.requests().subList(before, server.requests().size());
        // A linked Facebook account is expected to be looked up by its Facebook id rather than
        // created.
        assertTrue(requests.toString(), requests.contains("POST /api/facebook/getuserbyfbid"));
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        assertEquals("10001", AuthRepository.getInstance().getUserId());
    }

    @Test
    public void facebookLoginOfANewFacebookUserRegistersThem() throws Exception {
        FacebookSignIn.useStandIn();
        AccountFragment fragment = openAccount(false);

        AccountScreens.view(fragment, R.id.continue_with_facebook).performClick();
        FacebookSignIn.signIn(fragment.getActivity(), "newfan@stub.example", "fb-password-2");

        Intent next = waitForNextScreen();
        assertNotNull("no screen opened; dialog: " + AccountScreens.latestDialogTexts(), next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> requests = server.requests();
        // An unlinked Facebook account is expected to be created through createuserforfb, and the
        // session takes the Facebook email.
        assertTrue(requests.toString(), requests.contains("POST /api/facebook/createuserforfb"));
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        assertEquals("newfan@stub.example", AuthRepository.getInstance().getAuthorizationToken().getUser().getEmail());
    }

    /** AccountActivity as AccountActivity.start opens it; the user toggles to login when asked. */
    private AccountFragment openAccount(boolean register) {
        // Opened with a null intent, and the dialog starts in register mode.
        AccountActivity activity = SocialScreens.open(AccountActivity.class, null);
        AccountFragment fragment = SocialScreens.fragment(activity, AccountFragment.class);
        assertNotNull(fragment);
        // Login mode is reached only through the toggle text: the first ClickableSpan in it gets
        // the click a user's tap would give.
        if (!register) {
            TextView toggle = (TextView) AccountScreens.view(fragment, R.id.toggle_text);
            ((Spanned) toggle.getText()).getSpans(0, toggle.getText().length(), ClickableSpan.class)[0].onClick(toggle);
        }
        return fragment;
    }

    private static void submit(AccountFragment fragment, String email, String password) {
        ((EditText) AccountScreens.view(fragment, R.id.email)).setText(email);
        ((EditText) AccountScreens.view(fragment, R.id.password)).setText(password);
        // Both fields are set before the click because the button is disabled while either is
        // empty.
        AccountScreens.view(fragment, R.id.login_or_signup_button).performClick();
    }

    private static Intent waitForNextScreen() {
        // A one-element array lets the lambda keep the intent it polled, stored at the poll that
        // finds it.
        Intent[] next = new Intent[1];
        SocialScreens.waitFor(() -> (next[0] = SocialScreens.nextStarted()) != null, 15000);
        // Null when no screen starts within the limit; callers then assert with the dialog texts
        // for context.
        return next[0];
    }
}
