/*
 * Opens the signed-in subscriber's own profile page with a plain intent and checks what it shows
 * and what it asks the server for. It then works the followers list and the edit dialog. Every
 * test waits in open() until a playlist title is on screen, so header, watchlist and playlists
 * have loaded before any tap. Server effects are checked by slicing server.requests() from a size
 * taken before the action, and profile data is read back through ProfileRepository. The save test
 * undoes its change in a finally block, and the avatar test first registers a media store provider
 * serving a single picture file.
 */
package tv.accedo.astro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.repository.ProfileRepository;

/**
 * The signed-in user's own profile as the drawer opens it (NavigationRouter: a plain intent for
 * MyProfileActivity): header, watchlist and playlists, the followers list, and the edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    /**
     * Its requests() list records each request as a method-and-path string.
     */
    private StubServer server;
    private Profile me;

    @Before
    public void setUp() throws Exception {
        server = SocialScreens.start();
        me = SocialScreens.signIn(SocialScreens.SUBSCRIBER_FB);
    }

    private MyProfileActivity open() {
        MyProfileActivity activity = SocialScreens.open(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        // Weekend Action is one of this subscriber's playlists, so its title on screen marks the
        // page as loaded; the wait lasts up to 15 seconds.
        SocialScreens.waitFor(() -> SocialScreens.texts(activity).contains("Weekend Action"), 15000);
        return activity;
    }

    @Test
    public void showsTheProfileItsWatchlistAndItsPlaylists() {
        // Counted before opening, so the slice below holds only the requests the page made.
        int before = server.requests().size();
        MyProfileActivity activity = open();

        List<String> texts = SocialScreens.texts(activity);
        assertTrue(texts.toString(), texts.contains("@Demo Subscriber"));
        assertTrue(texts.toString(), texts.contains("Watches everything."));
        // followers and followees of profile 20001 in social.json
        assertTrue(texts.toString(), texts.contains("12"));
        assertTrue(texts.toString(), texts.contains("Watchlist"));
        assertTrue(texts.toString(), texts.contains("Weekend Action"));
        // No error dialog may have appeared while the page loaded.
        assertTrue(SocialScreens.dialogTexts().toString(), SocialScreens.dialogTexts().isEmpty());
        // A controller on the avatar view means an image was set on it.
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.profile_image)).hasController());
        List<String> requests = server.requests().subList(before, server.requests().size());
        // Both lists are fetched for the signed-in profile's id.
        assertTrue(requests.toString(), requests.contains("GET /api/v3/profiles/" + me.getId() + "/watchlist"));
        assertTrue(requests.toString(), requests.contains("GET /api/v3/profiles/" + me.getId() + "/playlists"));
    }

    @Test
    public void followersCountOpensTheFollowersListPageByPage() {
        MyProfileActivity activity = open();
        // Tapping the followers count opens FollowFragment. The wait is for its list to have an
        // adapter with at least one row.
        activity.findViewById(R.id.follower_container).performClick();
        SocialScreens.waitFor(() -> {
            FollowFragment f = SocialScreens.fragment(activity, FollowFragment.class);
            return f != null && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.follow_listview)).getAdapter() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.follow_listview)).getAdapter().getItemCount() > 0;
        }, 15000);
        FollowFragment follow = SocialScreens.fragment(activity, FollowFragment.class);
        assertNotNull(follow);
        RecyclerView list = (RecyclerView) follow.getView().findViewById(R.id.follow_listview);
        // the first page of ten of the twelve followers, the newest first
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(SocialScreens.texts(follow.getView()).contains("@Kartika Kites"));

        // reaching the end of the list loads the second page
        int before = server.requests().size();
        // Index 9 is the last of the ten loaded rows, so scrolling there reaches the end and
        // triggers the next page.
        list.scrollToPosition(9);
        // The second page adds the remaining two: 10 + 2 = 12.
        SocialScreens.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000);
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(server.requests().subList(before, server.requests().size())
                .contains("GET /api/v3/profiles/" + me.getId() + "/followers/"));
    }

    private EditProfileFragment openEdit(MyProfileActivity activity) {
        // The edit button shows EditProfileFragment, and a short idle lets that happen before the
        // fragment is looked up.
        activity.findViewById(R.id.edit_btn).performClick();
        SocialScreens.idle(5);
        EditProfileFragment edit = SocialScreens.fragment(activity, EditProfileFragment.class);
        assertNotNull(edit);
        return edit;
    }

    @Test
    public void editSavesANewNameAndDescription() {
        MyProfileActivity activity = open();
        EditProfileFragment edit = openEdit(activity);
        View root = edit.getView();
        ((EditText) root.findViewById(R.id.username)).setText("Demo Subscriber Prime");
        ((EditText) root.findViewById(R.id.profile_about)).setText("Watches everything twice.");
        // Requests are counted from here, so the slice holds only what Save caused.
        int before = server.requests().size();
        try {
            root.findViewById(R.id.save_btn).performClick();
            // The header shows the name with an @ in front, so the new name appearing there means
            // the save went through and the page refreshed.
            SocialScreens.waitFor(() -> SocialScreens.texts(activity).contains("@Demo Subscriber Prime"), 10000);

            List<String> requests = server.requests().subList(before, server.requests().size());
            // Save sends a HEAD name check as well as the PATCH. The refusing test below shows the
            // PATCH is withheld when the check finds the name taken.
            assertTrue(requests.toString(), requests.contains("HEAD /api/v3/profiles/username"));
            assertTrue(requests.toString(), requests.contains("PATCH /api/v3/profiles/" + me.getId()));
            List<String> texts = SocialScreens.texts(activity);
            assertTrue(texts.toString(), texts.contains("@Demo Subscriber Prime"));
            assertTrue(texts.toString(), texts.contains("Watches everything twice."));
            assertNull("the dialog closes", SocialScreens.fragment(activity, EditProfileFragment.class));
        } finally {
            // the server keeps the change for the other tests of this run: put the profile back
            ProfileRepository.getInstance().updateProfile(me.getId(),
                    "{\"profile\":{\"name\":\"Demo Subscriber\",\"description\":\"Watches everything.\"}}").subscribe(v -> { }, e -> { });
            // The restore's result is ignored, so the idle gives it time to reach the server.
            SocialScreens.idle(20);
        }
    }

    @Test
    public void editRefusesANameAnotherProfileHas() {
        MyProfileActivity activity = open();
        EditProfileFragment edit = openEdit(activity);
        View root = edit.getView();
        // profile 20003's name
        ((EditText) root.findViewById(R.id.username)).setText("Rina Movie Fan");
        int before = server.requests().size();
        root.findViewById(R.id.save_btn).performClick();
        // There is no text to wait for here, so the test idles and then inspects the requests.
        SocialScreens.idle(30);

        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.toString(), requests.contains("HEAD /api/v3/profiles/username"));
        // Only the name check ran, and no PATCH followed it.
        assertFalse(requests.toString(), requests.contains("PATCH /api/v3/profiles/" + me.getId()));
        assertNotNull("the dialog stays open", SocialScreens.fragment(activity, EditProfileFragment.class));
        // After the refusal the form is usable again: Save is enabled and the loading overlay is
        // removed.
        assertTrue(root.findViewById(R.id.save_btn).isEnabled());
        assertNull("the loading overlay is gone", activity.getSupportFragmentManager().findFragmentByTag("fullScreenDialogFragment"));
        // the "U204" message
        assertTrue(SocialScreens.dialogTexts().contains("Username taken"));
    }

    @Test
    public void editKeepsItsNameAndDescriptionRules() {
        MyProfileActivity activity = open();
        EditProfileFragment edit = openEdit(activity);
        View root = edit.getView();
        EditText name = (EditText) root.findViewById(R.id.username);
        View save = root.findViewById(R.id.save_btn);

        // Save tracks the name as it is typed. "Short" has five characters, below the
        // eight-character minimum, and "123456789" is long enough but all digits, so both leave
        // Save disabled.
        name.setText("Short");
        assertFalse("under eight characters", save.isEnabled());
        name.setText("123456789");
        assertFalse("only digits", save.isEnabled());
        // Long enough and not all digits, so Save enables.
        name.setText("Demo Subscriber 2");
        assertTrue(save.isEnabled());

        EditText about = (EditText) root.findViewById(R.id.profile_about);
        // The description limit comes from a resource, so the test follows whatever value it
        // holds.
        int max = activity.getResources().getInteger(R.integer.profile_desc_max_len);
        // The text grows in ten-character chunks until it exceeds the limit by at least 20; with a
        // limit of 150 it would stop at 170 characters.
        StringBuilder longText = new StringBuilder();
        while (longText.length() < max + 20) longText.append("abcdefghij");
        about.setText(longText);
        // The field cuts the excess, keeping exactly max characters, and the counter of characters
        // left shows 0.
        assertEquals(max, about.getText().length());
        assertEquals("0", ((android.widget.TextView) root.findViewById(R.id.desc_counter)).getText().toString());
    }

    /**
     * The device's gallery: a media store holding one picture, as the camera app leaves it.
     */
    private static java.io.File galleryWithOnePicture() throws java.io.IOException {
        // A temporary file with a .jpeg suffix and a few bytes of content serves as the picture.
        java.io.File picture = java.io.File.createTempFile("avatar", ".jpeg");
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        // The provider ignores the uri, projection and selection. Every query returns one row
        // whose DATA column holds the file's path, and writes change nothing.
        android.content.ContentProvider mediaStore = new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.ImageColumns.DATA});
                cursor.addRow(new Object[]{picture.getAbsolutePath()});
                return cursor;
            }
            @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
            @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        };
        // Registering under the MediaStore authority routes content resolver queries for the media
        // store in this test to this provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, mediaStore);
        return picture;
    }

    @Test
    public void cameraButtonUploadsTheChosenPictureAsTheAvatar() throws Exception {
        // The gallery is set up before the profile opens, so the picker finds the picture.
        galleryWithOnePicture();
        MyProfileActivity activity = open();
        EditProfileFragment edit = openEdit(activity);
        // The camera button opens PhotoGalleryListFragment. The wait is for an image view to
        // appear in it.
        edit.getView().findViewById(R.id.camera_btn).performClick();
        SocialScreens.waitFor(() -> {
            PhotoGalleryListFragment g = SocialScreens.fragment(activity, PhotoGalleryListFragment.class);
            return g != null && g.getView() != null && findImage(g.getView()) != null;
        }, 10000);
        PhotoGalleryListFragment gallery = SocialScreens.fragment(activity, PhotoGalleryListFragment.class);
        assertNotNull(gallery);
        findImage(gallery.getView()).performClick();
        // The gallery fragment goes away after a pick, and that is what the test waits for.
        SocialScreens.waitFor(() -> SocialScreens.fragment(activity, PhotoGalleryListFragment.class) == null, 10000);

        assertTrue(server.requests().contains("POST /api/v3/profiles/" + me.getId() + "/avatar"));
        // The avatar URL is read back from the server, and it must point under /avatars/.
        String avatar = fetchProfile(me.getId()).getAvatar();
        assertTrue(avatar, avatar.contains("/avatars/"));
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a SimpleDraweeView, else
     * the first one among its descendants, or null.
     */
    private static View findImage(View view) {
        if (view instanceof com.facebook.drawee.view.SimpleDraweeView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Profile fetchProfile(int id) {
        // A one-element array holds the fetched profile for the waiting lambda. Errors are
        // ignored, and the wait lasts up to 10 seconds.
        final Profile[] found = new Profile[1];
        ProfileRepository.getInstance().fetchProfile(id).subscribe(p -> found[0] = p, e -> { });
        SocialScreens.waitFor(() -> found[0] != null, 10000);
        return found[0];
    }
}
