/*
 * Checks, under Robolectric against the stub server, that another user's profile page opens from a
 * fetched profile and that its follow button toggles the follow. A toggle must change the shown
 * follower count, the server's copy of that profile and the signed-in user's followee count. Each
 * test starts the app and signs in the subscriber (20001) in setUp. openRina fetches the profile,
 * lets ProfileActivity.openProfile build the intent from a bare host activity, then builds
 * UserProfileActivity from that intent. Follow state lives on the shared server, so each test
 * undoes the follow it changed.
 */
package tv.accedo.astro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.onboarding.AccountScreens;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;

/**
 * Another user's profile, opened the way a profile link opens it (ProfileRepository.fetchProfile,
 * then ProfileActivity.openProfile), and following / unfollowing from its header.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /** Rina Movie Fan in social.json: followed by 20001 (the signed-in user), 20004 and 20005. */
    private static final int RINA = 20003;

    /**
     * Kept so a test can read the requests the stub server recorded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        SocialScreens.signIn(SocialScreens.SUBSCRIBER_FB);
    }

    /**
     * Errors are swallowed, so a failed fetch shows up as the assertNotNull naming the id. Each
     * call asks the repository again, so later calls see counts changed by follows.
     */
    private static Profile fetch(int id) {
        final Profile[] found = new Profile[1];
        ProfileRepository.getInstance().fetchProfile(id).subscribe(p -> found[0] = p, e -> { });
        SocialScreens.waitFor(() -> found[0] != null, 10000);
        assertNotNull("profile " + id, found[0]);
        return found[0];
    }

    /**
     * The bare Activity only hosts the start request, which its shadow records. The wait accepts
     * either playlist title, so it ends once the page has loaded, and the test, not the wait,
     * decides which titles may show.
     */
    private UserProfileActivity openRina() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.openProfile(host, fetch(RINA));
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        UserProfileActivity activity = SocialScreens.open(UserProfileActivity.class, intent);
        SocialScreens.waitFor(() -> SocialScreens.texts(activity).contains("Rina's Secret List")
                || SocialScreens.texts(activity).contains("Rainy Day Films"), 10000);
        return activity;
    }

    /**
     * The count is compared as shown text, so "3" and 3 are different things here.
     */
    private static String followerCount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.follower_count)).getText().toString();
    }

    @Test
    public void followAndUnfollowChangeTheCounts() {
        UserProfileActivity activity = openRina();
        List<String> texts = SocialScreens.texts(activity);
        assertTrue(texts.toString(), texts.contains("@Rina Movie Fan"));
        assertTrue(texts.toString(), texts.contains("Rainy Day Films"));
        // her private playlist is not shown to others
        assertTrue(texts.toString(), !texts.contains("Rina's Secret List"));
        // The signed-in user is one of Rina's three followers, so the first tap unfollows.
        assertEquals("3", followerCount(activity));
        // The followee count is a string; it is parsed so it can be compared after each toggle.
        int myFollowees = Integer.parseInt(AuthRepository.getInstance().getCurrentProfile().getFolloweeCount());

        // Unfollow: the header drops from 3 to 2, the server's copy agrees, and the user's own
        // followee count falls by one.
        activity.findViewById(R.id.find_follow_connect).performClick();
        SocialScreens.waitFor(() -> "2".equals(followerCount(activity)), 10000);
        assertEquals("2", followerCount(activity));
        assertEquals("2", fetch(RINA).getFollowerCount());
        assertEquals(String.valueOf(myFollowees - 1), AuthRepository.getInstance().getCurrentProfile().getFolloweeCount());

        // Follow again: every count returns to its start and isFollowing is true.
        activity.findViewById(R.id.find_follow_connect).performClick();
        SocialScreens.waitFor(() -> "3".equals(followerCount(activity)), 10000);
        assertEquals("3", followerCount(activity));
        assertEquals("3", fetch(RINA).getFollowerCount());
        assertTrue(fetch(RINA).isFollowing());
        assertEquals(String.valueOf(myFollowees), AuthRepository.getInstance().getCurrentProfile().getFolloweeCount());
        // The stub server must have seen the DELETE for the unfollow and the POST for the follow.
        assertTrue(server.requests().contains("DELETE /api/v3/profiles/20001/followees/" + RINA));
        assertTrue(server.requests().contains("POST /api/v3/profiles/20001/followees"));
    }

    @Test
    public void aNewAccountFollowsBeforeOpeningItsOwnProfile() throws Exception {
        // signed out, the app starts again as a guest
        AuthRepository.getInstance().logout().toBlocking().first();
        // The app is started again after logout, so the new account is registered from a guest
        // start.
        SocialScreens.start();
        // The address takes the clock's milliseconds mod 100000, so registrations in one shared
        // server are unlikely to collide.
        AccountScreens.register("follower" + System.currentTimeMillis() % 100000 + "@stub.example", "fanpass123");
        UserProfileActivity activity = openRina();

        // A fresh account follows nobody, so this tap follows: Rina goes from 3 to 4 and the
        // account's followee count is 1.
        activity.findViewById(R.id.find_follow_connect).performClick();
        SocialScreens.waitFor(() -> "4".equals(followerCount(activity)), 10000);
        assertEquals("4", followerCount(activity));
        assertEquals("1", AuthRepository.getInstance().getCurrentProfile().getFolloweeCount());
        // the shared server keeps follows for the other tests of this run
        activity.findViewById(R.id.find_follow_connect).performClick();
        // Unfollowing brings Rina back to 3 for the tests that follow.
        SocialScreens.waitFor(() -> "3".equals(followerCount(activity)), 10000);
    }
}
