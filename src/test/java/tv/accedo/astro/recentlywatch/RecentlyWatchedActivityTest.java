/*
 * Checks that watch positions saved through BookmarkRepository.saveProgress become bookmark items.
 * A position is stored as the item's description, and a later save updates the same item rather
 * than adding one. The saved title must then appear on RecentlyWatchedActivity with a visible
 * progress bar. setUp signs in the subscriber and waits for the bookmark list to load, since
 * saveProgress looks for an existing item first.
 */
package tv.accedo.astro.recentlywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;

/**
 * Recently watched: the positions the player saves (BookmarkRepository.saveProgress, as
 * TribePlayerFragment calls it) listed with their progress on the page the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyWatchedActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        SocialScreens.signIn(SocialScreens.SUBSCRIBER_FB);
        // asObservable is cast to a BehaviorSubject; hasValue turns true once the signed-in user's
        // bookmark list has loaded.
        SocialScreens.waitFor(() -> ((rx.subjects.BehaviorSubject<?>) BookmarkRepository.getInstance().asObservable()).hasValue(), 10000);
    }

    /** As the player saves the position: with the bookmark's item id once it has one. */
    private static void saveProgress(String guid, long position) {
        // The first save passes no item id, and the test expects a new item. Later saves pass the
        // existing item's id, and the test expects that item updated.
        UserListItem bookmark = BookmarkRepository.getInstance().findItem(guid);
        BookmarkRepository.getInstance().saveProgress(AuthRepository.getInstance().userListApi.get(), guid, position,
                bookmark == null ? null : bookmark.getId());
    }

    @Test
    public void watchedTitleIsListedWithItsProgress() {
        saveProgress("1005", 1200000L);
        SocialScreens.waitFor(() -> BookmarkRepository.getInstance().findItem("1005") != null, 10000);
        UserListItem bookmark = BookmarkRepository.getInstance().findItem("1005");
        assertNotNull(bookmark);
        // The 1200000 ms position is stored as the description string.
        assertEquals("1200000", bookmark.getDescription());

        // watched further: the same bookmark is updated, not added again
        int posts = count("POST /userprofile/data/UserListItem/");
        saveProgress("1005", 2400000L);
        SocialScreens.waitFor(() -> "2400000".equals(BookmarkRepository.getInstance().findItem("1005").getDescription()), 10000);
        assertEquals("2400000", BookmarkRepository.getInstance().findItem("1005").getDescription());
        assertEquals(posts, count("POST /userprofile/data/UserListItem/"));
        // The second save must have gone out as a PUT.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("PUT /userprofile/data/UserListItem/")));

        RecentlyWatchedActivity activity = SocialScreens.open(RecentlyWatchedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentlyWatchedActivity.class));
        // The page loads its list after opening, so the row title is awaited.
        SocialScreens.waitFor(() -> AppReady.findText(activity.getWindow().getDecorView(), "Night Market") != null, 10000);
        View title = AppReady.findText(activity.getWindow().getDecorView(), "Night Market");
        assertNotNull(SocialScreens.texts(activity).toString(), title);
        View row = title;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        tv.accedo.astro.common.view.SimpleProgressView progress = (tv.accedo.astro.common.view.SimpleProgressView) row.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue("progress " + progress.getProgress(), progress.getProgress() > 0);
        assertTrue(SocialScreens.texts(row).contains("Watched"));
    }

    /**
     * Counts exact matches only, so a request to a longer path is not counted.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }
}
