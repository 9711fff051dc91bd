package tv.accedo.astro.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.userlist.UserListHelper;

/**
 * Test support for the search, profile, playlist and user-list screens: the app started as the
 * splash starts it, a signed-in user where a screen needs one, and waits on the main looper.
 */
public final class SocialScreens {

    /** The Facebook id of users.json's Demo Subscriber (profile 20001). */
    public static final String SUBSCRIBER_FB = "fb-stub-10001";

    private SocialScreens() {
    }

    public static StubServer start() throws InterruptedException {
        return AppReady.start();
    }

    /**
     * Signs in the way the Facebook login does once the SSO lookup has named the user:
     * loginWithToken with the external id, the authorization and the profile, then the user flags.
     */
    public static Profile signIn(String externalId) {
        AuthRepository auth = AuthRepository.getInstance();
        // Retrofit answers on the main looper, so the chain is awaited by idling it.
        final Profile[] profile = new Profile[1];
        final Throwable[] failure = new Throwable[1];
        auth.loginWithToken(externalId, false)
                .flatMap(token -> auth.fetchProfileWithToken(token.getAccessToken()))
                .subscribe(p -> profile[0] = p, e -> failure[0] = e);
        waitFor(() -> profile[0] != null || failure[0] != null, 15000);
        if (profile[0] == null) throw new IllegalStateException("sign-in failed", failure[0]);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("tribeUser", true);
        prefs.putBoolean("guestUser", false);
        // as loginWithFacebookId ends: the bookmark list found or made, every user list reloaded
        final boolean[] synced = new boolean[1];
        auth.syncBookmarkList().subscribe(o -> { }, e -> synced[0] = true, () -> synced[0] = true);
        waitFor(() -> synced[0], 10000);
        UserListHelper.refreshAll(auth.userListApi.get());
        return profile[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(10);
        return activity;
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        try {
            return AppReady.idleUntil(millis, condition);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return condition.getAsBoolean();
        }
    }

    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            sleep(30);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) return (F) f;
        }
        return null;
    }

    /** The visible texts under a view, depth first. */
    public static List<String> texts(View view) {
        return AppReady.texts(view);
    }

    /**
     * Texts of the newest dialog on screen that shows any (DialogHelper's message and confirm
     * dialogs; the loading overlay shows none), or none.
     */
    public static List<String> dialogTexts() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            List<String> texts = texts(dialog.getWindow().getDecorView());
            if (!texts.isEmpty()) return texts;
        }
        return new ArrayList<>();
    }

    public static List<String> texts(Activity activity) {
        return AppReady.texts(activity);
    }

    /**
     * Chooses the entry of the newest popup menu (a row's option menu) with the given title as a tap
     * does: the menu runs the entry's action, then closes.
     */
    public static void choose(String menuTitle) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu == null) throw new AssertionError("no popup menu");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (menuTitle.equals(item.getTitle().toString())) {
                if (!menu.getMenu().performIdentifierAction(item.getItemId(), 0)) {
                    throw new AssertionError("menu entry " + menuTitle + " is disabled");
                }
                return;
            }
            titles.append(item.getTitle()).append("; ");
        }
        throw new AssertionError("no menu entry " + menuTitle + " in " + titles);
    }
}
