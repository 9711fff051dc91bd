package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import tv.accedo.astro.LocalServer;

/**
 * Test support for Facebook sign-in. The Facebook SDK is served; Facebook's sign-in service is the
 * stand-in server's plain one. The SDK's domain setting names the stand-in, and since the SDK
 * always speaks https to a subdomain of that domain ("graph.", "m."), the test JVM hands such
 * requests to the stand-in's plain http port, as a hosts entry and a TLS front would. The SDK's
 * login activity can't show its web dialog here, so {@link #signIn} does its part: it signs in at
 * the stand-in's dialog and returns the result to the screen that started it, as FacebookActivity
 * returns it.
 */
public final class FacebookSignIn {

    private static final String HANDLER_SET = "test.facebook.standin";

    private FacebookSignIn() {
    }

    /** Points the SDK at the stand-in server (call after the app has started the SDK). */
    public static void useStandIn() throws IOException {
        URL origin = new URL(LocalServer.get().baseUrl());
        FacebookSdk.setFacebookDomain(origin.getHost() + ":" + origin.getPort());
        if (System.getProperty(HANDLER_SET) != null) return;
        // Made before the factory is set, so it keeps the JDK's own https handler for other hosts.
        URL plainHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String domain = FacebookSdk.getFacebookDomain();
                if (u.getAuthority().endsWith("." + domain)) {
                    // Android's own http handler: the JDK's refuses the SDK's GET in streaming mode.
                    return new URL(null, "http://" + domain + u.getFile(), new com.android.okhttp.HttpHandler()).openConnection();
                }
                return new URL(plainHttps, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty(HANDLER_SET, "on");
    }

    /**
     * Plays the SDK's login activity that the host was asked to start: the user signs in to
     * Facebook with the email and password, and the login result goes back to the host.
     */
    public static void signIn(Activity host, String email, String password) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(host);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null || !FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the Facebook login activity was not started");
        }
        shadow.getNextStartedActivity();
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        String appId = (String) call(request, "getApplicationId");
        @SuppressWarnings("unchecked")
        Collection<String> asked = (Collection<String>) call(request, "getPermissions");

        HttpURLConnection dialog = (HttpURLConnection) new URL(
                "https://m." + FacebookSdk.getFacebookDomain() + "/" + FacebookSdk.getGraphApiVersion() + "/dialog/oauth").openConnection();
        dialog.setRequestMethod("POST");
        dialog.setDoOutput(true);
        String form = "client_id=" + enc(appId) + "&scope=" + enc(String.join(",", asked))
                + "&email=" + enc(email) + "&password=" + enc(password);
        try (OutputStream out = dialog.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (dialog.getResponseCode() != 200) throw new AssertionError("Facebook sign-in refused " + email);
        JsonObject answer;
        try (InputStream in = dialog.getInputStream()) {
            answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }

        AccessToken token = new AccessToken(answer.get("access_token").getAsString(), appId,
                answer.get("user_id").getAsString(),
                Arrays.asList(answer.get("granted_scopes").getAsString().split(",")), null,
                AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + answer.get("expires_in").getAsLong() * 1000), new Date(), null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
