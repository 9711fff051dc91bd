/*
 * Checks InAppBrowserActivity.start. An ordinary page is opened in the in-app WebView; a Play
 * Store link followed inside it, or a start link on a listed host, is sent out as an ACTION_VIEW
 * intent instead. The back button finishes the browser. Each test starts from a fresh app and a
 * plain caller activity that only records started intents.
 */
package tv.accedo.astro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;

/** The in-app browser as a carousel banner's external link opens it: InAppBrowserActivity.start. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {

    /**
     * Gives the base URL for the pages served to the WebView.
     */
    private StubServer server;
    /**
     * A plain activity used only to capture what start launches.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = AppReady.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aPageLoadsInTheBrowserAndStoreLinksGoOut() throws Exception {
        String page = server.baseUrl() + "pages/tribe-promo";
        InAppBrowserActivity.start(caller, page);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());

        InAppBrowserActivity browser = AppReady.launch(InAppBrowserActivity.class, intent).get();
        WebView web = browser.findViewById(R.id.browser_webview);
        // The shadow WebView reports what loadUrl was last called with; it must be the page passed
        // to start.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the WebView does not load the store link. Instead an ACTION_VIEW
        // intent for it is started, as the next lines check.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x"));
        Intent store = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=x", store.getDataString());
        // A link on the page's own server returns false, so the WebView keeps it.
        assertEquals(false, client.shouldOverrideUrlLoading(web, server.baseUrl() + "pages/next"));

        browser.findViewById(R.id.back_btn).performClick();
        // Runs the looper for 100 ms so the back click's work completes before the finishing
        // check.
        AppReady.idleUntil(100, () -> false);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theListedHostsOpenOutsideTheApp() {
        // No browser screen is started for this host; the caller gets an ACTION_VIEW intent for
        // the link itself.
        InAppBrowserActivity.start(caller, "https://your-app-id.app.goo.gl/offer");

        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://your-app-id.app.goo.gl/offer", intent.getDataString());
    }
}
