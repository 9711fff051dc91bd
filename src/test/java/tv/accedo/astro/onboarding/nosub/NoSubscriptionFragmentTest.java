/*
 * Opens the no-subscription screen as the player does and checks the purchase table from the CMS
 * against the Play listings. Buys go through the billing helper, which completes one only after
 * payNextPurchase. Each test resets the billing helper and adds the same four listings before the
 * splash. Cards are found by forEachCard, which scrolls every tab's list so off-screen cards are
 * reached too.
 */
package tv.accedo.astro.onboarding.nosub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * The no-subscription screen as the player opens it for a title the user's plan doesn't cover:
 * the purchase table from the CMS with Play's listing, and purchases through the billing
 * stand-in, which completes a buy only when the test has paid it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoSubscriptionFragmentTest {

    private final StubServer server = LocalServer.get();
    /**
     * Shared across tests, so it is reset both before and after each one.
     */
    private final InAppBillingStandIn billing = InAppBillingStandIn.getInstance();

    @Before
    public void setUp() {
        billing.reset();
        // Play lists the app's store products.
        billing.addListing("tribe_basic_weekly", "subs", "Rp 15.000");
        billing.addListing("tribe_basic_monthly", "subs", "Rp 49.000");
        billing.addListing("tribe_premium_monthly", "subs", "Rp 99.000");
        billing.addListing("tribe_basic_sms", "subs", "Rp 49.000");
        // Listings are added before the splash, so they are ready when the screen asks Play for
        // prices.
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
    }

    @After
    public void tearDown() {
        // Resetting here stops listings or a paid purchase set up in one test from reaching the
        // next.
        billing.reset();
    }

    @Test
    public void theTableShowsTheCmsTabsAndABuyEndsUnpaid() {
        AccountScreens.logIn("free@stub.example", "stub-password-2");
        NoSubscriptionFragment screen = openNoSubscription();

        List<String> texts = texts(screen.getView());
        assertTrue(texts.toString(), texts.contains("Basic"));
        assertTrue(texts.toString(), texts.contains("Premium"));
        assertTrue(texts.toString(), texts.contains("Rp 49.000"));
        List<String> cards = cardTitles(screen);
        // The count comes from cardTitles, so cards outside the visible area count too.
        assertEquals(cards.toString(), 5, cards.size());
        assertTrue(cards.toString(), cards.contains("Basic by SMS"));
        assertTrue(cards.toString(), cards.contains("Premium on the web"));
        // An entry of the table that is not offered must not get a card.
        assertFalse("not on sale", cards.contains("Premium Yearly"));

        int before = server.requests().size();
        buyButtonOf(screen, "Basic Monthly").performClick();
        // Long idle so an unpaid buy has run its whole course before the checks.
        SocialScreens.idle(40);

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /isValidToPurchase"));
        // The server's eligibility check is called, but with no payment made, no receipt is sent
        // for verification.
        assertFalse(requests.toString(), requests.contains("POST /android/verifyReceipts"));
        assertFalse(AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed());
        assertTrue(screen.isAdded());
    }

    @Test
    public void aPaidBuyIsVerifiedByTheServerAndGrantsThePlan() {
        AccountScreens.logIn("viewer-c@stub.example", "stub-password-c");
        NoSubscriptionFragment screen = openNoSubscription();
        // Must be set before the click so the next purchase completes.
        billing.payNextPurchase(RuntimeEnvironment.getApplication(), "play-token-bought");
        int before = server.requests().size();

        buyButtonOf(screen, "Basic Monthly").performClick();
        // The purchase screen is started through an IntentSender, so the request is read from the
        // shadow of the hosting activity.
        ShadowActivity host = Shadows.shadowOf(screen.getActivity());
        assertTrue("no purchase screen", SocialScreens.waitFor(() -> host.getLastIntentSenderRequest() != null, 10000));
        // Play's purchase screen answers the request the app opened it with.
        host.callOnActivityResult(host.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.purchaseScreenResult());

        // Subscription shows on the token only after the server has verified the receipt.
        assertTrue(SocialScreens.waitFor(() -> AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed(), 10000));
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("POST /android/verifyReceipts"));
        // The first regional subscription carries the product that was bought.
        assertEquals("tribe_basic_monthly", AuthRepository.getInstance().getAuthorizationToken().getSubscriptionByRegion()[0].getPackage().getProductId());
    }

    @Test
    public void withTheStoreSwitchedOffABuyShowsTheDisabledDialogAndAGuestCannotBuy() {
        // As a guest (the splash's session) nothing is asked of the store or the server.
        NoSubscriptionFragment guestScreen = openNoSubscription();
        // The session here is the splash's guest session.
        int before = server.requests().size();
        buyButtonOf(guestScreen, "Basic Monthly").performClick();
        SocialScreens.idle(20);
        List<String> requests = server.requests().subList(before, server.requests().size());
        // A guest's buy never reaches the eligibility check.
        assertFalse(requests.toString(), requests.contains("POST /isValidToPurchase"));

        // AppGrid's switch for store purchases ("eiapiab") turned off.
        AppConfig.getInstance().getMetadata().put("eiapiab", "false");
        // The flag lives in the shared AppConfig, so it is put back to "true" in finally even if
        // the assertion fails.
        try {
            buyButtonOf(guestScreen, "Basic Monthly").performClick();
            SocialScreens.idle(10);
            assertTrue(AccountScreens.latestDialogTexts().toString(),
                    AccountScreens.latestDialogTexts().contains("Purchases unavailable"));
        } finally {
            AppConfig.getInstance().getMetadata().put("eiapiab", "true");
        }
    }

    @Test
    public void aWebCardOpensTheSiteWithTheSignedToken() {
        AccountScreens.logIn("free@stub.example", "stub-password-2");
        NoSubscriptionFragment screen = openNoSubscription();
        // Tab 1, where the web card is; its card is looked up on every tab anyway.
        selectTab(screen, 1);

        buyButtonOf(screen, "Premium on the web").performClick();
        SocialScreens.idle(10);

        Intent browser = Shadows.shadowOf(screen.getActivity()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/pages/subscribe-premium"));
        // The page is opened with an "eot" query parameter; only its presence is checked.
        assertNotNull(browser.getData().getQueryParameter("eot"));
    }

    /** As the player opens it for a title the user's plan doesn't cover (program unknown here). */
    static NoSubscriptionFragment openNoSubscription() {
        // Opens ErrorActivityXL with the off-net playback error type and the "NoSubs" flag, which
        // brings up NoSubscriptionFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivityXL.class);
        intent.putExtra(ErrorFragment.ARG_ERROR_TYPE, ErrorType.ERROR_OFFNET_PLAYBACK);
        intent.putExtra("NoSubs", true);
        ErrorActivityXL activity = SocialScreens.open(ErrorActivityXL.class, intent);
        NoSubscriptionFragment fragment = SocialScreens.fragment(activity, NoSubscriptionFragment.class);
        assertNotNull(fragment);
        // Waits for a known card title, so the table has loaded before the screen is returned.
        assertTrue("no purchase table", SocialScreens.waitFor(() -> texts(fragment.getView()).contains("Basic Monthly"), 10000));
        return fragment;
    }

    static void selectTab(NoSubscriptionFragment screen, int position) {
        tv.accedo.astro.iab.IABTabViewsLayout tabs = screen.getView().findViewById(R.id.iab_page_tab_layout);
        // Jumps without animation, so the page is current at once.
        tabs.getPager().setCurrentItem(position, false);
        SocialScreens.idle(5);
    }

    static View buyButtonOf(NoSubscriptionFragment screen, String cardName) {
        View[] button = new View[1];
        // If several visits match, the last card seen wins; forEachCard may report the same card
        // more than once.
        forEachCard(screen, (title, card) -> {
            if (cardName.equals(title)) button[0] = card.findViewById(R.id.iab_buy_btn);
        });
        // Fails with every card title, so a missing or renamed card shows in the report.
        if (button[0] == null) throw new AssertionError("no card " + cardName + " in " + cardTitles(screen));
        return button[0];
    }

    /** The titles of the cards of every tab, scrolling each list as a user would. */
    static List<String> cardTitles(NoSubscriptionFragment screen) {
        List<String> titles = new ArrayList<>();
        forEachCard(screen, (title, card) -> {
            // Deduplicated because a card is reported at each scroll step where it is laid out,
            // e.g. three cards that all fit on screen are each seen three times.
            if (!titles.contains(title)) titles.add(title);
        });
        return titles;
    }

    private static void forEachCard(NoSubscriptionFragment screen, java.util.function.BiConsumer<String, View> action) {
        tv.accedo.astro.iab.IABTabViewsLayout tabs = screen.getView().findViewById(R.id.iab_page_tab_layout);
        ViewGroup pager = tabs.getPager();
        // Only pages the pager has created are visited.
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView list = pager.getChildAt(p).findViewById(R.id.iab_product_list);
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                // Scrolls to each position and reads the rows then laid out, so every card becomes
                // a child at some step.
                list.scrollToPosition(position);
                SocialScreens.idle(1);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View card = list.getChildAt(i);
                    TextView title = card.findViewById(R.id.iab_item_title_text);
                    // Rows without a title, or with an empty one, are skipped.
                    if (title != null && title.getText().length() > 0) action.accept(title.getText().toString(), card);
                }
            }
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A fragment without a view gives an empty list instead of failing.
        if (view != null) AccountScreens.collectTexts(view, texts);
        return texts;
    }
}
