/*
 * Follows the session across the splash, login and logout, using the server's recorded requests
 * and AuthRepository's state. Each test notes the request count before a step, then slices the
 * list from there, so only that step's calls are checked. The drawer is read through its
 * NavAdapter. Group views are built straight from the adapter, so the check does not depend on
 * which rows are laid out.
 */
package tv.accedo.astro.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.NavAdapter;
import tv.accedo.astro.repository.AuthRepository;

/**
 * The session the app keeps: a guest session from the splash's guest sign-in, a user session after
 * login, and back to a guest session through "Log out" in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final StubServer server = LocalServer.get();

    @Test
    public void theSplashSignsInAsAGuestAndTheDrawerHasNoLogout() {
        // Requests answered before the splash, so the slice below holds only the splash's own
        // calls.
        int before = server.requests().size();
        AccountScreens.runSplash();
        SocialScreens.nextStarted();

        List<String> requests = server.requests().subList(before, server.requests().size());
        // The splash must both call "/prod" and request the guest authorization.
        assertTrue(requests.toString(), requests.contains("POST /prod"));
        assertTrue(requests.toString(), requests.contains("POST /prod/app/guest/auth"));
        AuthRepository auth = AuthRepository.getInstance();
        assertTrue(auth.hasSession());
        // A guest has a session but does not count as logged in, and its token's role is "guest".
        assertFalse(auth.isLoggedIn());
        assertEquals("guest", auth.getAuthorizationToken().getUser().getRole());

        HomeActivity home = openHome();
        // No "Log out" item for a guest.
        assertFalse(menuTitles(home).toString(), menuTitles(home).contains("Log out"));
    }

    @Test
    public void logoutFromTheDrawerEndsTheUserSessionAndSignsInAsAGuest() {
        AccountScreens.runSplash();
        SocialScreens.nextStarted();
        AccountScreens.logIn("subscriber@stub.example", "stub-password-1");
        // Home is opened after login, so its drawer is built for the user session and offers "Log
        // out".
        HomeActivity home = openHome();
        assertTrue(AuthRepository.getInstance().isLoggedIn());
        int before = server.requests().size();

        clickMenu(home, "Log out");

        Intent[] next = new Intent[1];
        // Logging out restarts HomeActivity.
        assertTrue(SocialScreens.waitFor(() -> (next[0] = SocialScreens.nextStarted()) != null, 10000));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> requests = server.requests().subList(before, server.requests().size());
        // After logout the app asks for a new guest authorization rather than staying without a
        // session.
        assertTrue(requests.toString(), requests.contains("POST /prod/app/guest/auth"));
        AuthRepository auth = AuthRepository.getInstance();
        assertFalse(auth.isLoggedIn());
        assertTrue(auth.hasSession());
        assertEquals("guest", auth.getAuthorizationToken().getUser().getRole());
        // A new home screen, so its drawer is built for the new guest session.
        assertFalse(menuTitles(openHome()).contains("Log out"));
    }

    private static HomeActivity openHome() {
        return SocialScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private static List<String> menuTitles(HomeActivity home) {
        // Each group view is built from the adapter, so groups the list has not laid out are
        // included; children of groups are not read.
        NavAdapter adapter = (NavAdapter) home.mListView.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> texts = new ArrayList<>();
            AccountScreens.collectTexts(adapter.getGroupView(g, false, null, home.mListView), texts);
            titles.addAll(texts);
        }
        return titles;
    }

    /**
     * Clicks the drawer group whose texts include the title, then idles.
     */
    private static void clickMenu(HomeActivity home, String title) {
        ExpandableListView list = home.mListView;
        NavAdapter adapter = (NavAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> texts = new ArrayList<>();
            AccountScreens.collectTexts(adapter.getGroupView(g, false, null, list), texts);
            if (texts.contains(title)) {
                // The list's click takes a flat position, so the group index is packed and
                // converted first.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                // No row view is passed; the click is raised from the position and the group's id.
                list.performItemClick(null, flat, adapter.getGroupId(g));
                SocialScreens.idle(5);
                return;
            }
        }
        // Fails with every title found, so a missing or renamed item shows in the report.
        throw new AssertionError("no menu item " + title + " in " + menuTitles(home));
    }
}
