package tv.accedo.astro.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import stubserver.StubServer;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.splash.SplashActivity;
import tv.accedo.astro.userlist.UserListHelper;

/**
 * Shared steps of the playback and cast tests: the app started through its splash against the
 * stand-in server, a user signed in the way the Facebook / SSO onboarding does it, a programme
 * read from the feeds, and the player opened with the intent the detail pages build.
 */
public final class Playback {

    /** The stand-in account with the Basic package (stubs/server/data/tribe/users.json), by its Facebook id. */
    public static final String SUBSCRIBER = "fb-stub-10001";

    private Playback() {
    }

    /** Runs the splash chain (config, strings, guest session, stations) as every launch does. */
    public static StubServer startApp() throws InterruptedException {
        StubServer server = LocalServer.get();
        if (!FacebookSdk.isInitialized()) {
            // The manifest's FacebookInitProvider does this at process start on a device.
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            idle(50);
        }
        return server;
    }

    /**
     * Signs in with a linked Facebook id as SsoOnboardingManager.onboardUser does: token by
     * external id, authorization and profile, the Tribe-user mark, then the bookmark list synced
     * and the user lists loaded.
     */
    public static void signIn(String facebookId) throws Exception {
        AuthRepository auth = AuthRepository.getInstance();
        AuthenticationToken token = await(auth.loginWithToken(facebookId, false));
        await(auth.fetchProfileWithToken(token.getAccessToken()));
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("tribeUser", true);
        await(auth.syncBookmarkList());
        StubServer server = LocalServer.get();
        int before = server.requests().size();
        UserListHelper.refreshAll(new NetworkComponent().getResolverProvider());
        // Both lists load after the repositories' 500 ms step.
        idleUntil(() -> requestsSince(server, before).stream().filter(r -> r.equals("GET /userprofile/data/UserListItem/")).count() >= 2);
        idle(200);
        await(BookmarkRepository.getInstance().getUserListItems());
    }

    /**
     * Signs out (the account's tokens and login marks dropped), once the user-list refresh the
     * test's screens asked for (it starts 500 ms after the request) has run.
     */
    public static void signOut() throws InterruptedException {
        idle(700);
        AuthRepository.getInstance().clearSession();
    }

    public static BaseProgram program(String guid) throws Exception {
        return await(ThePlatformRepository.getInstance().observeProgram(guid));
    }

    /** The intent PlayerActivity.startProgramPlayer sends from a detail page's play button. */
    public static Intent playerIntent(BaseProgram program) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.startProgramPlayer(page, program, true);
        return Shadows.shadowOf(page).getNextStartedActivity();
    }

    /** The first value of an app observable; the main looper runs meanwhile, as Retrofit answers on it. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<T> observable) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        observable.first().subscribe(value -> result.set(new Object[]{value}), result::set);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            idle(20);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError("failed: " + result.get(), (Throwable) result.get());
        }
        if (result.get() == null) {
            throw new AssertionError("no answer within 10 s");
        }
        return (T) ((Object[]) result.get())[0];
    }

    public static void idle(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the condition holds or about ten seconds passed; returns the condition. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** The server requests answered since the given count, as "METHOD path". */
    public static List<String> requestsSince(StubServer server, int before) {
        List<String> requests = server.requests();
        return requests.subList(Math.min(before, requests.size()), requests.size());
    }

    /** The visible texts of a view tree. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
