/*
 * Logs in through the account screens and checks what the login chain does with store purchases.
 * One owned purchase whose payload names the user is verified once and yields one Android plan,
 * its content tier and a disabled SKU. A user with no purchases gets no verify call and an expired
 * state. A lapsed user sees "No subscription found" in the drawer, whose row leads to the plans
 * screen. Each test runs the splash first, clears its started screen, then counts server requests
 * made from login on.
 */
package tv.accedo.astro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Restoring store purchases at login (IabManager.checkEntitlements in the login chain): Play's
 * owned purchases are verified by the IAB partner's verifyReceipts and grant the plan; only those
 * whose developer payload names the user are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementsTest {

    /**
     * The shared local server, whose request log gives the method and path of each call.
     */
    private final StubServer server = LocalServer.get();
    /**
     * A shared billing object, so purchases added in one test would carry over without the reset
     * in tearDown.
     */
    private final InAppBillingStandIn billing = InAppBillingStandIn.getInstance();

    @After
    public void tearDown() {
        billing.reset();
    }

    @Test
    public void aStorePurchaseOfTheUserIsVerifiedAndGrantsThePlanAtLogin() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Bought on this device earlier: the purchase flow put the user id in the payload.
        billing.addPurchase(packageName, "subs", "tribe_basic_monthly", "play-token-10006", "10006,tribe_basic_monthly", true);
        // Another account's purchase on the same store account.
        billing.addPurchase(packageName, "subs", "tribe_premium_monthly", "play-token-other", "10002,tribe_premium_monthly", true);
        AccountScreens.runSplash();
        // Clears the screen the splash started, so later steps see only their own launches.
        SocialScreens.nextStarted();
        // Requests before this point belong to the splash and are excluded below.
        int before = server.requests().size();

        AccountScreens.logIn("viewer-d@stub.example", "stub-password-d");

        List<String> requests = server.requests().subList(before, server.requests().size());
        // Exactly one verifyReceipts POST is expected, carrying the matching purchase.
        assertEquals(requests.toString(), 1, requests.stream().filter("POST /android/verifyReceipts"::equals).count());
        AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
        assertTrue(token.isTribeUserSubscribed());
        Subscription[] plans = token.getSubscriptionByRegion();
        // One plan, the basic one, from the verified Play purchase. The other account's premium
        // purchase grants nothing.
        assertEquals(1, plans.length);
        assertTrue(plans[0].isAndroidPurchase());
        assertEquals("tribe_basic_monthly", plans[0].getPackage().getProductId());
        assertEquals("ID_BASIC", AuthRepository.getInstance().getMatchingContentTier().getKey());
        // Only the owned product's SKU is disabled, so premium stays purchasable.
        assertTrue(AuthRepository.getInstance().isSkuDisabled("tribe_basic_monthly"));
        assertFalse(AuthRepository.getInstance().isSkuDisabled("tribe_premium_monthly"));
    }

    @Test
    public void anExpiredPlanCountsAsNoSubscriptionAndTheDrawerOffersThePlans() {
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
        AccountScreens.logIn("lapsed@stub.example", "stub-password-7");
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
        // The server gives this user an expired plan, which counts as not subscribed and as
        // expired.
        assertTrue(AuthRepository.getInstance().isSubscriptionExpired());

        HomeActivity home = SocialScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The subscription row, found through the window's decor view, shows when there is no
        // active plan.
        View row = home.getWindow().getDecorView().findViewById(R.id.refresh_layout);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("No subscription found", ((TextView) row.findViewById(R.id.subscription_end)).getText().toString());

        // The row asks the server again; still without a plan, the plans are offered.
        row.performClick();
        // Waits up to 10000 ms for the plans screen, a NoSubscriptionFragment, to be added to
        // home.
        assertTrue(SocialScreens.waitFor(() -> SocialScreens.fragment(home, NoSubscriptionFragment.class) != null, 10000));
    }

    @Test
    public void withoutStorePurchasesNothingIsVerifiedAndNoPlanIsGranted() {
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
        int before = server.requests().size();

        AccountScreens.logIn("free@stub.example", "stub-password-2");

        List<String> requests = server.requests().subList(before, server.requests().size());
        // With no store purchases the login makes no verifyReceipts call.
        assertFalse(requests.toString(), requests.contains("POST /android/verifyReceipts"));
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
        assertTrue(AuthRepository.getInstance().isSubscriptionExpired());
    }
}
