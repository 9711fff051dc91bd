package tv.accedo.astro.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tribe.mytribe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.error.PlayerErrorActivity;
import tv.accedo.astro.navigation.AstroActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theFirstLaunchIsQueuedInTheFacebookSdk() throws Exception {
        AppReady.start();

        // The splash logs the first launch once, with the package and telco labels.
        String[] event = new String[1];
        // The lambda can only capture effectively final locals, so the matching event goes into a
        // one-element array; idleUntil keeps polling while the helper returns null.
        assertTrue(AppReady.idleUntil(10000, () -> (event[0] = queuedFacebookEvent("EVENT_NAME_FIRST_APP_LAUNCHED")) != null));
        // The event's JSON is the assertion message, so a failure prints the whole event.
        assertTrue(event[0], event[0].contains("\"EVENT_PARAM_PACKAGE\""));
        assertTrue(event[0], event[0].contains("\"EVENT_PARAM_TELCO\""));
    }

    /** The JSON of an app event with the given name that waits in the Facebook SDK's queue, or null. */
    private static String queuedFacebookEvent(String name) {
        try {
            // get(null) shows that appEventCollection is a static field of the queue class.
            java.lang.reflect.Field collectionField = Class.forName("com.facebook.appevents.AppEventQueue").getDeclaredField("appEventCollection");
            collectionField.setAccessible(true);
            Object collection = collectionField.get(null);
            java.lang.reflect.Method keySet = collection.getClass().getMethod("keySet");
            // The collection's get takes an AccessTokenAppIdPair key, so that class is loaded by
            // name to find the overload.
            java.lang.reflect.Method get = collection.getClass().getMethod("get", Class.forName("com.facebook.appevents.AccessTokenAppIdPair"));
            keySet.setAccessible(true);
            get.setAccessible(true);
            for (Object key : (java.util.Set<?>) keySet.invoke(collection)) {
                Object session = get.invoke(collection, key);
                java.lang.reflect.Field events = session.getClass().getDeclaredField("accumulatedEvents");
                events.setAccessible(true);
                // Iterates over a copy of accumulatedEvents, so the loop works on a snapshot
                // rather than on the SDK's live list.
                for (Object appEvent : new java.util.ArrayList<>((List<?>) events.get(session))) {
                    java.lang.reflect.Method json = appEvent.getClass().getMethod("getJSONObject");
                    json.setAccessible(true);
                    String text = json.invoke(appEvent).toString();
                    // Matches the compact JSON text, in which key and value sit as
                    // "_eventName":"NAME" with no space between them.
                    if (text.contains("\"_eventName\":\"" + name + "\"")) return text;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test at once instead of making idleUntil poll until
            // it times out.
            throw new AssertionError(e);
        }
    }

    @Test
    public void playerErrorScreenIsLoggedOnTheServerAndPushedAsAScreenView() throws Exception {
        StubServer server = AppReady.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // System.nanoTime makes the description unique, so find matches only this run's record on
        // the shared server even after earlier errors were stored.
        String description = "PLAYER: timeout " + System.nanoTime();

        // PlayerErrorActivity.start builds this intent.
        PlayerErrorActivity.start(host, description.substring("PLAYER: ".length()));
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        PlayerErrorActivity screen = AppReady.launch(PlayerErrorActivity.class, intent).get();

        String title = ((TextView) screen.findViewById(R.id.error_text)).getText().toString();
        assertEquals("This video could not be played", title);

        JsonObject[] stored = new JsonObject[1];
        // The record may show up after the screen does, so the query is repeated for up to 10
        // seconds.
        assertTrue("the error screen never reached the log service", AppReady.idleUntil(10000, () -> {
            stored[0] = find(server, "errorScreens", "description", description);
            return stored[0] != null;
        }));
        // The stored screen name is "Error Page | " followed by the title shown on screen, for
        // example "Error Page | This video could not be played".
        assertEquals("Error Page | " + title, stored[0].get("screenName").getAsString());
        assertNotNull(stored[0].get("objectId"));

        Map<String, Object> pushed = lastPushWith("screenName", "Error Page | " + title);
        assertNotNull("no screen view in the data layer", pushed);
        assertEquals("openScreen", pushed.get("event"));
        assertEquals("", pushed.get("eventCategory"));
        assertEquals("Indonesia", pushed.get("tribeCountryCode"));

        // Every request line also goes to the crash reporter's log.
        boolean logged = false;
        // Holds the Crashlytics class lock while it iterates the shared logs list.
        synchronized (Crashlytics.class) {
            for (String line : Crashlytics.logs) {
                // With |= a match on any line counts, and later lines that don't match cannot
                // clear it.
                logged |= line.startsWith("--> POST ") && line.contains("/1/classes/errorScreens");
            }
        }
        assertTrue("the request is not in the crash log", logged);
    }

    @Test
    public void theStartPushesTheDevicesAnonymousProfileToCleverTap() throws Exception {
        AppReady.start();

        CleverTapAPI cleverTap = CleverTapAPI.getInstance(RuntimeEnvironment.getApplication());
        // The anonymous profile's Identity must equal the device's own CleverTap id.
        assertEquals(cleverTap.getCleverTapID(), cleverTap.profile.getProperty("Identity"));
        assertEquals("English", cleverTap.profile.getProperty("Language"));
        assertEquals("ID", cleverTap.profile.getProperty("Profile Region"));
    }

    @Test
    public void aMenuScreenHandsThePushTokenToCleverTap() throws Exception {
        AppReady.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AstroActivity.start(host, "tribe://settings", null);
        AppReady.launch(AstroActivity.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());

        CleverTapAPI cleverTap = CleverTapAPI.getInstance(RuntimeEnvironment.getApplication());
        // The token is handed over some time after the screen starts, so the test polls for up to
        // 5 seconds until the registration id is set.
        assertTrue(AppReady.idleUntil(5000, () -> cleverTap.data.getGcmRegistrationId() != null));
    }

    static Map<String, Object> lastPushWith(String key, Object value) {
        List<Map<String, Object>> pushed = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushed();
        // Walks from the end, so the newest push wins. If pushes A and B both carry the value, B
        // is returned.
        for (int i = pushed.size() - 1; i >= 0; i--) {
            if (value.equals(pushed.get(i).get(key))) return pushed.get(i);
        }
        return null;
    }

    /** Reads the log service's class the way a Parse client queries it. */
    static JsonObject find(StubServer server, String className, String field, String value) {
        try {
            JsonObject where = new JsonObject();
            where.addProperty(field, value);
            // For field "description" the query parameter is the URL-encoded JSON
            // {"description":"PLAYER: timeout 123"}.
            URL url = new URL(server.baseUrl() + "1/classes/" + className + "?where="
                    + URLEncoder.encode(where.toString(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                JsonArray results = new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("results");
                // The last of the results is returned, and null when there are none.
                return results.size() == 0 ? null : results.get(results.size() - 1).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any network or parse failure becomes an unchecked exception, so the predicate passed
            // to idleUntil needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
