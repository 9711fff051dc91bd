/*
 * Checks the episode page of show 1101: its details, its previous and next neighbours, and
 * stepping to the next episode. open starts the page as the show page does and waits until the
 * title is shown and at least one neighbour guid is known, so the episode list has loaded before
 * any test reads it. The step to the next episode happens in the same activity, which then shows
 * the new episode and updates the neighbour buttons.
 */
package tv.accedo.astro.detailpage.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tv.accedo.astro.AppReady;

@RunWith(RobolectricTestRunner.class)
public class EpisodeDetailsActivityTest {

    private static final String SHOW = "http://data.entertainment.tv.theplatform.com/entertainment/data/Program/1101";

    @Before
    public void setUp() throws Exception {
        AppReady.start();
    }

    /** As the show page opens an episode row. */
    private EpisodeDetailsActivity open(String episodeId, String title) throws Exception {
        // The episode id is passed in both the first and third id positions, with the show's full
        // id between them.
        Intent intent = AppReady.startedBy(host -> EpisodeDetailsActivity.start(host, episodeId, SHOW, episodeId, title, false));
        EpisodeDetailsActivity page = AppReady.launch(intent);
        // Waiting on a neighbour guid as well as the title ensures the series' episode list has
        // arrived, not just the episode itself.
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains(title)
                && (page.getNextEpisodeGuid() != null || page.getPreviousEpisodeGuid() != null)));
        return page;
    }

    @Test
    public void showsTheEpisodeAndMovesToTheNextOne() throws Exception {
        EpisodeDetailsActivity page = open("1112", "Java Street");

        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("Island Kitchen"));
        assertTrue(texts.toString(), texts.contains("Night food stalls of Yogyakarta."));
        assertTrue(texts.toString(), texts.contains("Previous episode"));
        assertTrue(texts.toString(), texts.contains("Next episode"));

        // The series' episodes in the order the episode feed is asked for (by title, descending).
        assertEquals("1122", page.getPreviousEpisodeGuid());
        assertEquals("1113", page.getNextEpisodeGuid());

        // The tap reloads the same activity instance rather than starting a new one, so page is
        // still the one to poll.
        AppReady.tapText(page, "Next episode");

        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Bali Feast")));
        // After the step the current program is 1113, and the old title is gone from the screen.
        assertEquals("1113", page.getCurrentProgram().getGuid());
        assertFalse(AppReady.texts(page).contains("Java Street"));
        // Bali Feast is the last one: no next episode.
        assertTrue(AppReady.idleUntil(5000, () -> !AppReady.texts(page).contains("Next episode")));
        assertTrue(AppReady.texts(page).contains("Previous episode"));
    }
}
