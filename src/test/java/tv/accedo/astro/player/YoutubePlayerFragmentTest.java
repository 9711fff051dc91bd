/*
 * Checks that a YouTube item handed to PlayerActivity.startYoutubePlayer ends up playing inside
 * the YouTube player fragment and that its play events reach the Tag Manager data layer. The
 * launching activity only records the intent it would start. That intent is then used to build
 * PlayerActivity, whose fragment container must hold YoutubePlayerFragment with a
 * YouTubePlayerSupportFragment nested under youtube_root. The test body calls Playback.startApp
 * first, and tearDown calls Playback.signOut after each test.
 */
package tv.accedo.astro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.tagmanager.TagManager;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeItem;

/**
 * A YouTube clip from a YouTube band: PlayerActivity.startYoutubePlayer opens the player screen,
 * which plays it in the YouTube player (its stand-in) without the entitlement check.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerFragmentTest {

    @After
    public void tearDown() throws Exception {
        Playback.signOut();
    }

    @Test
    public void aYouTubeClipPlaysInTheYouTubePlayer() throws Exception {
        Playback.startApp();
        DefaultYouTubeItem item = new DefaultYouTubeItem("yt-clip-1", 77, "Behind the Harbour", "How it was shot", "");
        item.setParentTitle("Extras");
        // A plain Activity serves as the launcher: under Robolectric its startActivity call is
        // only recorded, and getNextStartedActivity hands back that intent.
        Activity band = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.startYoutubePlayer(band, item);
        Intent intent = Shadows.shadowOf(band).getNextStartedActivity();

        // PlayerActivity is built from the captured intent and run through setup, so it reads
        // exactly what startYoutubePlayer put into the intent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Playback.idle(200);

        assertFalse(player.isFinishing());
        Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof YoutubePlayerFragment);
        // The YouTube fragment is a child of YoutubePlayerFragment, so it is looked up in that
        // fragment's child manager and not in the activity's.
        Fragment youtube = shown.getChildFragmentManager().findFragmentById(R.id.youtube_root);
        assertTrue(String.valueOf(youtube), youtube instanceof YouTubePlayerSupportFragment);
        // The stand-in player reported the clip started: the play events reach analytics.
        Map<String, Object> play = null;
        Map<String, Object> firstStart = null;
        // Every event pushed to the data layer so far is scanned. Only the first Video Play and
        // the first Video First Start for this clip are kept.
        for (Map<String, Object> event : TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushed()) {
            // The asset name is the clip title with a fixed prefix in front, so this match skips
            // events from any other item.
            if (!"YTRBehind the Harbour".equals(event.get("assetName"))) continue;
            if ("Video Play".equals(event.get("eventAction")) && play == null) play = event;
            if ("Video First Start".equals(event.get("eventAction")) && firstStart == null) firstStart = event;
        }
        assertNotNull(play);
        // The play event must carry the id the item was built with.
        assertEquals("yt-clip-1", play.get("assetId"));
        assertNotNull(firstStart);
        // Measured from the start just recorded, so it is about nothing, not the time since 1970.
        assertTrue(String.valueOf(firstStart.get("bufferDuration")), Long.parseLong(String.valueOf(firstStart.get("bufferDuration"))) < 60);
    }
}
