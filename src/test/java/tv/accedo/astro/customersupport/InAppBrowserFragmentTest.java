package tv.accedo.astro.customersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tagmanager.TagManager;
import com.tribe.mytribe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.navigation.NavigationRouter;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserFragmentTest {

    @Test
    public void aWebpageLinkOpensTheConfiguredPageInTheBrowser() throws Exception {
        StubServer server = AppReady.start();
        // The url key faq must resolve to the page pages/faq under the stub server's base URL.
        AstroActivity screen = openWebpage("tribe://webpage?url=faq");

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof InAppBrowserFragment);
        WebView web = screen.findViewById(R.id.inapp_browser_view);
        assertEquals(server.baseUrl() + "pages/faq", Shadows.shadowOf(web).getLastLoadedUrl());

        // The screen view is found by its name and the openScreen event by lastScreenView, then
        // the event field is checked again on the map it returns.
        Map<String, Object> view = lastScreenView("FAQ, T&Cs and Privacy Policy");
        assertNotNull("no screen view in the data layer", view);
        assertEquals("openScreen", view.get("event"));
    }

    @Test
    public void theFeedLinkOpensTheFeedsPage() throws Exception {
        StubServer server = AppReady.start();
        // The key and the page name differ here: feed loads pages/feeds.
        WebView web = openWebpage("tribe://webpage?url=feed").findViewById(R.id.inapp_browser_view);

        assertEquals(server.baseUrl() + "pages/feeds", Shadows.shadowOf(web).getLastLoadedUrl());
        assertNotNull(lastScreenView("Articles"));
    }

    @Test
    public void anUnknownLinkKeyLoadsNothing() throws Exception {
        AppReady.start();
        WebView web = openWebpage("tribe://webpage?url=nowhere").findViewById(R.id.inapp_browser_view);

        // A null last URL means the WebView was never asked to load anything for a key it does not
        // know.
        assertNull(Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void storeLinksLeaveTheAppOtherLinksStayInTheBrowser() throws Exception {
        AppReady.start();
        AstroActivity screen = openWebpage("tribe://webpage?url=supportEnquiry");
        WebView web = screen.findViewById(R.id.inapp_browser_view);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // Clears activities started so far, so the next read sees only what the store link starts.
        Shadows.shadowOf(screen.getApplication()).clearNextStartedActivities();

        // true means the client handled the URL itself, by starting an ACTION_VIEW intent for it
        // instead of loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.tribe.mytribe"));
        Intent store = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tribe.mytribe", store.getDataString());

        // false leaves an ordinary web URL to the WebView, and no activity may be started for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.example/contact"));
        assertNull(Shadows.shadowOf(screen.getApplication()).getNextStartedActivity());
    }

    /** As a menu entry with a tribe://webpage path does: NavigationRouter.openPage. */
    private static AstroActivity openWebpage(String link) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        // Passed as a menu entry passes it; the key deeplinkTitle carries the menu item's title.
        bundle.putString("deeplinkTitle", "menuCustomerSupport");
        NavigationRouter.openPage(host, link, bundle);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(AstroActivity.class.getName(), intent.getComponent().getClassName());
        AstroActivity screen = AppReady.launch(AstroActivity.class, intent).get();
        // The condition is never true, so this idles 300 ms to let the fragment load its page and
        // push its screen view.
        AppReady.idleUntil(300, () -> false);
        return screen;
    }

    private static Map<String, Object> lastScreenView(String screenName) {
        List<Map<String, Object>> pushed = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushed();
        // Walks the pushed maps from the end, so the most recent matching push is returned; null
        // when none has both the screen name and the openScreen event.
        for (int i = pushed.size() - 1; i >= 0; i--) {
            if (screenName.equals(pushed.get(i).get("screenName")) && "openScreen".equals(pushed.get(i).get("event"))) {
                return pushed.get(i);
            }
        }
        return null;
    }
}
