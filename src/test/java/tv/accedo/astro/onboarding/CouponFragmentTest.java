/*
 * Checks coupon redemption from home's drawer against the local StubServer: a code unlocks the
 * subscription once, and unknown, out-of-period and withdrawn codes are refused. openCoupon runs
 * the splash, logs in by email, opens HomeActivity and taps the coupon row; redeem types a code
 * and submits it. Results are read from dialog texts and from AuthRepository's token, which each
 * new login replaces.
 */
package tv.accedo.astro.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tribe.mytribe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * A logged-in user without a subscription redeems a coupon from the drawer's coupon row; the
 * stand-in's coupon engine keeps each code usable once and checks its campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

    private final StubServer server = LocalServer.get();

    @Test
    public void aCodeUnlocksTheSubscriptionOnceAndIsRefusedTheSecondTime() {
        // Each openCoupon call restarts the app and logs in, so the session that follows belongs
        // to this user.
        CouponFragment coupon = openCoupon("viewer-a@stub.example", "stub-password-a");
        View submit = AccountScreens.view(coupon, R.id.submit);
        // The user starts logged in but unsubscribed, and submit stays disabled until a code is
        // typed.
        assertFalse("submit needs a code", submit.isEnabled());
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());

        redeem(coupon, "TRIBE30A");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Coupon applied"), 10000));
        AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
        assertTrue(token.isTribeUserSubscribed());
        // Redeeming is expected to grant the ID_BASIC content tier and to flag the first regional
        // subscription as a coupon purchase.
        assertEquals("ID_BASIC", AuthRepository.getInstance().getMatchingContentTier().getKey());
        assertTrue(token.getSubscriptionByRegion()[0].isCouponPurchase());
        AccountScreens.clickDialogButton("OK");
        // Confirming the success dialog is expected to close the coupon screen.
        assertTrue(SocialScreens.waitFor(() -> !coupon.isAdded(), 5000));

        // Another user with the same code.
        CouponFragment second = openCoupon("viewer-b@stub.example", "stub-password-b");
        // The same code used by a second user is refused as already claimed, and that user stays
        // unsubscribed.
        redeem(second, "TRIBE30A");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Coupon already claimed"), 10000));
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
    }

    @Test
    public void unknownWithdrawnAndOutOfPeriodCodesAreRefused() {
        CouponFragment coupon = openCoupon("viewer-c@stub.example", "stub-password-c");

        redeem(coupon, "NOSUCHCODE");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Coupon failed"), 10000));
        // Each refusal dialog is dismissed before the next code, so the newest dialog belongs to
        // that code.
        AccountScreens.clickDialogButton("OK");
        redeem(coupon, "OLDPROMO1");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Outside the redemption period"), 10000));
        AccountScreens.clickDialogButton("OK");
        redeem(coupon, "WITHDRAWN1");
        assertTrue(SocialScreens.waitFor(() -> AccountScreens.latestDialogTexts().contains("Invalid coupon"), 10000));
        // After three refusals the coupon screen is still open for another try.
        assertTrue(coupon.isAdded());
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
    }

    /** Starts the app, logs in, and taps the coupon row in home's drawer. */
    private static CouponFragment openCoupon(String email, String password) {
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
        // logIn waits only until home is asked for, so HomeActivity is built here with an explicit
        // intent.
        AccountScreens.logIn(email, password);
        HomeActivity home = SocialScreens.open(HomeActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class));
        View row = findCouponRow(home);
        assertNotNull("no coupon row in the drawer", row);
        row.performClick();
        CouponFragment[] coupon = new CouponFragment[1];
        // Polls until the tap on the row has attached CouponFragment to home.
        assertTrue(SocialScreens.waitFor(() -> (coupon[0] = SocialScreens.fragment(home, CouponFragment.class)) != null, 5000));
        return coupon[0];
    }

    private static View findCouponRow(HomeActivity home) {
        View[] row = new View[1];
        // The row is looked up again on each poll and counts only once it is visible. After the
        // limit the last lookup is returned, which is null if the row was never found.
        SocialScreens.waitFor(() -> {
            row[0] = home.getWindow().getDecorView().findViewById(R.id.coupon_layout);
            return row[0] != null && row[0].getVisibility() == View.VISIBLE;
        }, 5000);
        return row[0];
    }

    private static void redeem(CouponFragment coupon, String code) {
        ((EditText) AccountScreens.view(coupon, R.id.pin1)).setText(code);
        // The whole code goes into the single pin1 field before submitting.
        AccountScreens.view(coupon, R.id.submit).performClick();
    }
}
