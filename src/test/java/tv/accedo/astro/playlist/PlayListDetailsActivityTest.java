/*
 * Drives the playlist screens end to end after SocialScreens starts a server and signs in a
 * subscriber, checking both what the screens show and the requests and data the server ends up
 * with. Movie rows are reached through a search and their row menu, which either creates a
 * playlist through a name dialog or opens PlayListActivity as a picker. Playlist state is read
 * back through PlaylistRepositoryImpl rather than from the UI. Each asynchronous step is followed
 * by SocialScreens.waitFor with a timeout, and counts are read from the server before a change and
 * compared after it.
 */
package tv.accedo.astro.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;

import android.view.View;

import android.widget.EditText;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.search.SearchActivity;
import tv.accedo.astro.search.SearchFragment;

/**
 * Playlists as a signed-in user makes them: from a movie's row menu (create, or add to one picked
 * on the playlist page), then on the playlist's own page (contents, reorder, remove, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListDetailsActivityTest {

    /**
     * Its requests() list records each request as a method-and-path string, which the tests search
     * and slice.
     */
    private StubServer server;
    /**
     * The signed-in profile; its id picks whose playlists are listed.
     */
    private Profile me;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        me = SocialScreens.signIn(SocialScreens.SUBSCRIBER_FB);
    }

    /** Searches for a title and opens the row menu of that result. */
    private SearchActivity openRowMenu(String title) {
        // The search screen opens with no intent. The second setQuery argument, true, submits the
        // query so the search starts.
        SearchActivity activity = SocialScreens.open(SearchActivity.class, null);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(title, true);
        // Waits up to 15 seconds, because the results arrive asynchronously and the row must show
        // the exact title.
        SocialScreens.waitFor(() -> {
            SearchFragment f = SocialScreens.fragment(activity, SearchFragment.class);
            return f != null && f.getView() != null && AppReady.findText(f.getView(), title) != null;
        }, 15000);
        // From the title's text view, the loop climbs parents until the next one up is the
        // RecyclerView, leaving row as the whole list item. Its anchor_view opens the row menu
        // that SocialScreens.choose picks from.
        View row = AppReady.findText(SocialScreens.fragment(activity, SearchFragment.class).getView(), title);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.anchor_view).performClick();
        return activity;
    }

    /** The signed-in user's playlists as the server lists them. */
    private List<PlayListItem> myPlaylists() {
        // One-element arrays let the subscribe lambdas store a result that the waiting lambda then
        // reads. Errors are swallowed, so a failed request just leaves the slot null.
        final PaginationResponse[] page = new PaginationResponse[1];
        // Only page 1 with up to 50 playlists is read, so a playlist past the fiftieth would not
        // be found by myPlaylist.
        PlaylistRepositoryImpl.getInstance().getPlaylistContentsFromUrl(me.getId(), 1, 50,
                "api/v3/profiles/{id}/playlists?page={page}&per_page={items_per_page}&include=creator")
                .subscribe(p -> page[0] = p, e -> { });
        SocialScreens.waitFor(() -> page[0] != null, 10000);
        @SuppressWarnings("unchecked")
        List<PlayListItem> list = page[0].getList();
        return list;
    }

    /**
     * Returns the first playlist whose title matches exactly, or null when none does; the delete
     * test relies on that null.
     */
    private PlayListItem myPlaylist(String title) {
        for (PlayListItem item : myPlaylists()) {
            if (title.equals(item.getTitle())) return item;
        }
        return null;
    }

    @Test
    public void createPlaylistFromAMoviesMenu() {
        openRowMenu("Ocean Deep");
        SocialScreens.choose("Create playlist and add video");

        // The create option asks for a name in an AlertDialog, the newest one Robolectric has
        // recorded.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(nameDialog);
        ((EditText) nameDialog.findViewById(R.id.text_data)).setText("Deep Blue Nights");
        nameDialog.findViewById(R.id.btnOK).performClick();
        SocialScreens.waitFor(() -> SocialScreens.dialogTexts().contains("Playlist created"), 10000);

        assertTrue(SocialScreens.dialogTexts().toString(), SocialScreens.dialogTexts().contains("Playlist created"));
        // Creating with a video takes two requests: one for the playlist itself and one adding the
        // movie to it.
        assertTrue(server.requests().contains("POST /api/v3/playlists"));
        assertTrue(server.requests().contains("POST /api/v3/playlists_contents"));
        PlayListItem created = myPlaylist("Deep Blue Nights");
        assertNotNull(created);
        // A new playlist holding only the movie from the row menu counts 1.
        assertEquals(1, created.getContent_count());
    }

    /** Picks "Add to playlist" in the row menu, then opens the playlist page it starts. */
    private PlayListActivity openPicker(String title) {
        SearchActivity search = openRowMenu(title);
        SocialScreens.choose("Add to playlist");
        // Add to playlist does not add directly. It starts PlayListActivity, whose intent is
        // captured and checked before the page is opened with it.
        Intent intent = SocialScreens.nextStarted();
        assertNotNull(intent);
        assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
        PlayListActivity picker = SocialScreens.open(PlayListActivity.class, intent);
        // Weekend Action is one of the subscriber's existing playlists, so its title appearing
        // means the picker's list has loaded.
        SocialScreens.waitFor(() -> AppReady.findText(picker.getWindow().getDecorView(), "Weekend Action") != null, 10000);
        return picker;
    }

    /** Taps the cover of the playlist with this title on the picker page. */
    private static void tapPlaylist(PlayListActivity picker, String title) {
        // The assertion message lists every text on the picker, so a missing title shows what was
        // there instead.
        View titleView = AppReady.findText(picker.getWindow().getDecorView(), title);
        assertNotNull(title + " in " + SocialScreens.texts(picker), titleView);
        View row = titleView;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.item_thumbnail).performClick();
    }

    @Test
    public void addToAPlaylistFromAMoviesMenuOnceOnly() {
        // The count is read from the server first, so the expected value is relative to what
        // Weekend Action held before the test, not a fixed number.
        int before = myPlaylist("Weekend Action").getContent_count();
        PlayListActivity picker = openPicker("Kite Season");
        tapPlaylist(picker, "Weekend Action");
        // A successful add closes the picker, and that is what the test waits for.
        SocialScreens.waitFor(picker::isFinishing, 10000);
        assertTrue("the picker closes once the video is in", picker.isFinishing());
        assertEquals(before + 1, myPlaylist("Weekend Action").getContent_count());

        // the same video again: the server refuses it and the playlist keeps its count
        picker = openPicker("Kite Season");
        tapPlaylist(picker, "Weekend Action");
        // On the refused add a dialog appears and the picker stays open, so the test waits for any
        // dialog text instead.
        SocialScreens.waitFor(() -> SocialScreens.dialogTexts().size() > 0, 10000);
        assertTrue(SocialScreens.dialogTexts().toString(), SocialScreens.dialogTexts().contains("This video is already in the playlist."));
        assertFalse(picker.isFinishing());
        assertEquals(before + 1, myPlaylist("Weekend Action").getContent_count());
    }

    @Test
    public void aFullPlaylistTakesNoMoreVideos() {
        // a playlist with as many videos as the detail page shows ("Play list detail page": 20)
        PlayListItem full = createPlaylist("Full House",
                "1001", "1002", "1003", "1004", "1005", "1006", "1101", "1111", "1112", "1113",
                "1121", "1122", "1123", "1201", "1211", "1212", "1213", "1221", "1222", "1223");
        // Twenty guids give twenty videos, the count at which the app treats a playlist as full.
        assertEquals(20, myPlaylist("Full House").getContent_count());

        PlayListActivity picker = openPicker("Laugh Track");
        // Requests are counted before the tap, so the slice below holds only what the tap caused.
        // No add request in it means the app refused before contacting the server.
        int before = server.requests().size();
        tapPlaylist(picker, "Full House");
        SocialScreens.waitFor(() -> SocialScreens.dialogTexts().size() > 0, 10000);
        assertTrue(SocialScreens.dialogTexts().toString(), SocialScreens.dialogTexts().contains("This playlist is full."));
        assertFalse(server.requests().subList(before, server.requests().size()).contains("POST /api/v3/playlists_contents"));
        assertEquals(20, myPlaylist("Full House").getContent_count());
        assertNotNull(full);
    }

    /** A playlist made through the app's repository, as the create dialog makes it. */
    private PlayListItem createPlaylist(String title, String... guids) {
        // The playlist is created and awaited first, since every add needs its id.
        final PlayListItem[] created = new PlayListItem[1];
        PlaylistRepositoryImpl.getInstance().createPlaylist("{\"playlist\":{\"title\":\"" + title + "\"}}")
                .subscribe(p -> created[0] = p, e -> { });
        SocialScreens.waitFor(() -> created[0] != null, 10000);
        // Each add is awaited before the next is sent, and an error also marks it done so a
        // refused add cannot stall the loop. Sending them one at a time is what the tests rely on
        // for the order that contentsOf later reads back.
        for (String guid : guids) {
            final boolean[] done = new boolean[1];
            PlaylistRepositoryImpl.getInstance().addContentToPlaylist(
                    "{\"playlist_content\":{\"playlist_id\":" + created[0].getId() + ",\"mpx_uri\":\"" + guid + "\"}}",
                    created[0], true, 20).subscribe(r -> done[0] = true, e -> done[0] = true);
            SocialScreens.waitFor(() -> done[0], 10000);
        }
        return created[0];
    }

    /** Taps the view showing this text in the newest dialog. */
    private static void tapInDialog(String text) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Dialogs are walked from the most recently shown back to the oldest, skipping any already
        // dismissed, so the tap lands in the newest open dialog that has the text.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isShowing()) continue;
            View button = AppReady.findText(shown.get(i).getWindow().getDecorView(), text);
            if (button != null) {
                button.performClick();
                return;
            }
        }
        // No open dialog has the text, so the error lists what the dialogs do show.
        throw new AssertionError("no " + text + " in " + SocialScreens.dialogTexts());
    }

    /** The playlist's contents, in their order, as the server keeps them. */
    private static List<String> contentsOf(int playlistId) {
        final PaginationResponse[] page = new PaginationResponse[1];
        // The +position sort returns the contents in playlist order, so index 0 is the top video.
        PlaylistRepositoryImpl.getInstance().getPlaylistContents(playlistId, "+position", 1, 50)
                .subscribe(p -> page[0] = p, e -> { });
        SocialScreens.waitFor(() -> page[0] != null, 10000);
        List<String> guids = new java.util.ArrayList<>();
        // Each entry is cast to PlayListContent and reduced to its mpx_uri, the same value passed
        // as a guid to createPlaylist.
        for (Object content : page[0].getList()) {
            guids.add(((tv.accedo.astro.common.model.playlist.PlayListContent) content).getMpx_uri());
        }
        return guids;
    }

    // a tall screen, so the page lays out its header and every video
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    @Test
    public void playlistPageReordersRemovesAndDeletes() {
        // Three videos, 1001 to 1003; the removal step below shows that 1002 is Monsoon Run.
        PlayListItem roadTrip = createPlaylist("Road Trip", "1001", "1002", "1003");
        SearchActivity host = SocialScreens.open(SearchActivity.class, null);
        // as a playlist tile opens it
        PlayListDetailsActivity.launch(host, myPlaylist("Road Trip"), false, 0);
        // launch only starts an intent from the host search screen, and the captured intent is
        // then used to open the details page.
        Intent intent = SocialScreens.nextStarted();
        assertEquals(PlayListDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PlayListDetailsActivity details = SocialScreens.open(PlayListDetailsActivity.class, intent);
        // Kite Season appearing is taken as the sign that the playlist's videos have loaded.
        SocialScreens.waitFor(() -> SocialScreens.texts(details).contains("Kite Season"), 15000);
        List<String> texts = SocialScreens.texts(details);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Road Trip", "The Last Harbour", "Monsoon Run", "Kite Season")));

        // edit mode: drag the third video to the top
        details.findViewById(R.id.edit_btn).performClick();
        // Edit mode is switched on first. The moves below are then driven on the adapter directly
        // instead of by a drag gesture.
        SocialScreens.idle(5);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) details.findViewById(R.id.listview);
        // The list's adapter is wrapped by the drag-and-drop library, so the
        // PlayListDetailsAdapter inside is dug out to call onMoveItem on it.
        tv.accedo.astro.common.adapter.PlayListDetailsAdapter adapter = com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
                .findWrappedAdapter(list.getAdapter(), tv.accedo.astro.common.adapter.PlayListDetailsAdapter.class);
        // Adapter position 0 is the header, so the videos sit at 1 to 3. Moving 3 to 1 turns 1001,
        // 1002, 1003 into 1003, 1001, 1002.
        adapter.onMoveItem(3, 1);
        // The new order is saved asynchronously, so the server's top entry is polled until it is
        // 1003.
        SocialScreens.waitFor(() -> contentsOf(roadTrip.getId()).get(0).equals("1003"), 10000);
        assertEquals(java.util.Arrays.asList("1003", "1001", "1002"), contentsOf(roadTrip.getId()));

        // and, once the page has reloaded that order, drag the top video down to the bottom
        assertTrue(SocialScreens.waitFor(() -> "1003".equals(org.robolectric.util.ReflectionHelpers.<PlayListItem>getField(details, "playList")
                .getList().get(0).getGuid()), 10000));
        SocialScreens.idle(5);
        // Moving position 1 to 3 takes 1003 from the top to the bottom: 1003, 1001, 1002 becomes
        // 1001, 1002, 1003.
        adapter.onMoveItem(1, 3);
        SocialScreens.waitFor(() -> contentsOf(roadTrip.getId()).get(0).equals("1001"), 10000);
        assertEquals(java.util.Arrays.asList("1001", "1002", "1003"), contentsOf(roadTrip.getId()));

        // remove one with its trash button, confirmed in the dialog
        SocialScreens.waitFor(() -> AppReady.findText(list, "Monsoon Run") != null, 10000);
        // The climb below stops at the list's direct child, the row that owns the trash button.
        View row = AppReady.findText(list, "Monsoon Run");
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.trash_layout_clickable).performClick();
        // Removing waits for confirmation, and tapping Remove in the dialog carries it out.
        tapInDialog("Remove");
        SocialScreens.waitFor(() -> contentsOf(roadTrip.getId()).size() == 2, 10000);
        // Dropping 1002 (Monsoon Run) leaves the other two in their order.
        assertEquals(java.util.Arrays.asList("1001", "1003"), contentsOf(roadTrip.getId()));

        // delete the whole playlist
        details.findViewById(R.id.delete_btn).performClick();
        // Deleting also needs confirmation, after which the page finishes.
        tapInDialog("Delete");
        SocialScreens.waitFor(details::isFinishing, 10000);
        assertTrue(details.isFinishing());
        assertTrue(server.requests().contains("DELETE /api/v3/playlists/" + roadTrip.getId()));
        // myPlaylist returns null once the server no longer lists the title.
        assertEquals(null, myPlaylist("Road Trip"));
    }
}
