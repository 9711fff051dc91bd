/*
 * Drives the side menu, an ExpandableListView backed by NavAdapter, on a home screen that is
 * opened the way HomeActivity.start opens it, after AppReady.start. Each test gets a fresh home
 * and menu from setUp. Titles are read through home.translate, and taps are made with
 * performItemClick at flat list positions. Each tap is checked by the intent that home records as
 * its next started activity. One test edits the "menu" entry of AppConfig's metadata map in place
 * and restores it in a finally block. Another drives the cast button through the screen's
 * lifecycle with a MediaRouter and a CastDevice.
 */
package tv.accedo.astro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.cast.CastDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.navigation.NavAdapter;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.search.SearchActivity;
import tv.accedo.astro.service.config.AppConfig;

/** The side menu of every screen with a drawer, here on home as HomeActivity.start opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaseNavigationActivityTest {

    private HomeActivity home;
    private ExpandableListView menu;

    @Before
    public void setUp() throws Exception {
        AppReady.start();
        home = openHome();
        menu = home.findViewById(R.id.nav_view);
    }

    /**
     * Starts home from a throwaway caller so the intent carries what HomeActivity.start puts in
     * it. The condition () -> false never holds, so idleUntil simply idles the full second.
     */
    private static HomeActivity openHome() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(caller);
        HomeActivity opened = AppReady.launch(HomeActivity.class, shadowOf(caller).getNextStartedActivity()).get();
        AppReady.idleUntil(1000, () -> false);
        return opened;
    }

    @Test
    public void theMenuListsTheMetadataEntriesAGuestMaySee() throws Exception {
        List<String> titles = new ArrayList<>();
        NavAdapter adapter = adapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Group elements hold title ids, and translate turns them into the shown titles.
            titles.add(home.translate(adapter.getGroupElement(group).getTitleId()));
        }
        // Customer support is always hidden and logout needs a login.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Home", "TV Shows", "Movies", "Sports", "Live TV", "Watchlist", "Recently Watched", "Settings")));
        assertFalse(titles.contains("Log out"));
        assertFalse(titles.contains("Customer Support"));
    }

    @Test
    public void aGuestsScreenOpensWithTheLogoutEntryDisabledOrNoMenuInTheConfig() throws Exception {
        // The metadata map is mutated in place, and the finally block puts the original JSON back
        // so later tests see the real menu.
        Map<String, String> metadata = AppConfig.getInstance().getMetadata();
        String entries = metadata.get("menu");
        int shown = adapter().getGroupCount();
        try {
            JsonArray disabledLogout = new JsonParser().parse(entries).getAsJsonArray();
            for (JsonElement entry : disabledLogout) {
                if ("tribe://logout".equals(entry.getAsJsonObject().get("path").getAsString())) {
                    entry.getAsJsonObject().addProperty("enable", false);
                }
            }
            metadata.put("menu", disabledLogout.toString());
            // A guest's menu already lacks logout, so disabling that entry must leave the group
            // count unchanged.
            assertEquals(shown, ((ExpandableListView) openHome().findViewById(R.id.nav_view)).getExpandableListAdapter().getGroupCount());

            metadata.remove("menu");
            // With no "menu" key in the metadata, the menu has no groups at all.
            assertEquals(0, ((ExpandableListView) openHome().findViewById(R.id.nav_view)).getExpandableListAdapter().getGroupCount());
        } finally {
            metadata.put("menu", entries);
        }
    }

    @Test
    public void aStoppedScreenHearsOfNoCastDeviceUntilItStartsAgain() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(caller);
        ActivityController<HomeActivity> screen = AppReady.launch(HomeActivity.class, shadowOf(caller).getNextStartedActivity());
        View castButton = screen.get().mediaRouteButton;
        MediaRouter router = MediaRouter.getInstance(screen.get());
        // A made-up device that is added to and removed from the router by hand.
        CastDevice device = new CastDevice("tv-bedroom", "Bedroom TV");
        try {
            // Stops the screen first, so the device added below arrives while home is stopped and
            // must not make the cast button visible.
            screen.pause().stop();
            castButton.setVisibility(View.GONE);
            router.addCastDevice(device);
            assertEquals(View.GONE, castButton.getVisibility());

            // The device is removed before the restart, so adding it afterwards is seen as a new
            // arrival by the resumed screen.
            router.removeCastDevice(device);
            screen.restart().resume();
            router.addCastDevice(device);
            assertEquals(View.VISIBLE, castButton.getVisibility());
        } finally {
            router.removeCastDevice(device);
            // Removes the device and tears the screen down even when an assertion fails.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aMenuEntryOpensItsPage() throws Exception {
        clickGroup("tribe://channels");

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), next.getComponent().getClassName());
        // The started page gets the menu path as extraAppPath and the menu title id as
        // deeplinkTitle.
        assertEquals("tribe://channels", next.getStringExtra("extraAppPath"));
        assertEquals("menuChannels", next.getStringExtra("deeplinkTitle"));
    }

    @Test
    public void aSubmenuEntryOpensItsListingInThePageHost() throws Exception {
        int group = groupOf("tribe://movies");
        menu.expandGroup(group);
        // Idles so that the expanded group's child rows are laid out before the click.
        AppReady.idleUntil(500, () -> false);

        // Turns the packed position (group, child 0) into the row index of the flat list that
        // performItemClick expects.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        menu.performItemClick(viewAt(flat), flat, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AstroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tribe://movies/all", next.getStringExtra("extraAppPath"));
        // A submenu row opens the page host with the child's path both as its page and as the
        // selected submenu.
        assertEquals("tribe://movies/all", next.getStringExtra("selected_submenu"));
    }

    @Test
    public void aGuestsHeaderOpensTheAccountScreen() throws Exception {
        // The header is the list's first child and shows the guest's create-account-or-login text.
        View header = menu.getChildAt(0);
        android.widget.TextView text = header.findViewById(R.id.nav_header_text);
        assertEquals(home.translate("textCreateAccountOrLogin"), text.getText().toString());

        header.performClick();

        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentlyWatchedAsksAGuestToLogIn() throws Exception {
        int group = groupOf("tribe://recentlywatched");
        // A guest's user pages hold only their "show all" row.
        menu.expandGroup(group);
        AppReady.idleUntil(500, () -> false);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        menu.performItemClick(viewAt(flat), flat, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theSearchButtonOpensSearch() throws Exception {
        View searchView = home.findViewById(R.id.searchView);
        // The search button sits inside the searchView widget, so it is looked up within it.
        searchView.findViewById(R.id.search_button).performClick();

        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private NavAdapter adapter() {
        return (NavAdapter) menu.getExpandableListAdapter();
    }

    private int groupOf(String path) {
        NavAdapter adapter = adapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            SideMenuElement element = adapter.getGroupElement(group);
            // Besides the path, the group must have the same view type as group 0, so a group of
            // another type with the same path is passed over. If nothing matches, the test fails
            // with the path in the message.
            if (path.equals(element.getPath()) && adapter.getGroupType(group) == adapter.getGroupType(0)) return group;
        }
        throw new AssertionError("no menu entry " + path);
    }

    private void clickGroup(String path) {
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupOf(path)));
        menu.performItemClick(viewAt(flat), flat, 0);
    }

    private View viewAt(int flat) {
        // Child views are indexed from the first visible row. Flat position 5 with first visible 2
        // gives child 3, and getChildAt returns null for a row that is not on screen.
        return menu.getChildAt(flat - menu.getFirstVisiblePosition());
    }
}
