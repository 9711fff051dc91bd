/*
 * Tests the show page for program 1101. open routes the program through
 * NavigationRouter.openProgram as the app does, launches the ShowDetailPageActivity it starts, and
 * waits until the second season's title appears, so seasons have loaded. episodes reads one
 * season's episode titles straight from the page state instead of from views. The tests cover
 * season order and episode lists, that expanding a season and clicking an episode row starts
 * EpisodeDetailsActivity with episode and show ids, and that related web videos belong to this
 * show only.
 */
package tv.accedo.astro.detailpage.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.navigation.NavigationRouter;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailPageActivityTest {

    @Before
    public void setUp() throws Exception {
        AppReady.start();
    }

    private ShowDetailPageActivity open(String guid) throws Exception {
        Intent intent = AppReady.startedBy(host -> {
            try {
                NavigationRouter.openProgram(host, AppReady.program(guid), false);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ShowDetailPageActivity page = AppReady.launch(intent);
        assertTrue(AppReady.idleUntil(10000, () -> AppReady.texts(page).contains("Island Kitchen Season 2")));
        return page;
    }

    /**
     * season is an index into state.seasons; that season's id then keys episodesBySeason to get
     * its episodes in stored order.
     */
    private static List<String> episodes(ShowDetailPageActivity page, int season) {
        ShowDetailPageActivity.ShowDetailState state = (ShowDetailPageActivity.ShowDetailState) page.getProgramData();
        List<String> titles = new ArrayList<>();
        for (Episode episode : state.episodesBySeason.get(state.seasons.get(season).getId())) titles.add(episode.getTitle());
        return titles;
    }

    @Test
    public void showsTheSeasonsWithTheirEpisodes() throws Exception {
        ShowDetailPageActivity page = open("1101");

        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("Island Kitchen"));
        assertTrue(texts.toString(), texts.contains("A chef cooks her way across the Indonesian islands, one market at a time."));
        // indexOf compares positions in the on-screen text order, so season 1 must be listed above
        // season 2.
        assertTrue(texts.toString(), texts.indexOf("Island Kitchen Season 1") < texts.indexOf("Island Kitchen Season 2"));
        // Each season's episodes, latest first.
        assertEquals(Arrays.asList("Bali Feast", "Java Street", "Sumatra Spice"), episodes(page, 0));
        assertEquals(Arrays.asList("Papua Sago", "Lombok Fire", "Sulawesi Coast"), episodes(page, 1));

        ExpandableListView list = page.findViewById(com.tribe.mytribe.R.id.tvshow_expandable_listview);
        // Expanding the first group binds its episode rows, whose text starts with the title
        // followed by " - ".
        list.expandGroup(0);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).stream().anyMatch(t -> t.startsWith("Java Street - "))));
    }

    @Test
    public void tappingAnEpisodeOpensItsPage() throws Exception {
        ShowDetailPageActivity page = open("1101");
        ExpandableListView list = page.findViewById(com.tribe.mytribe.R.id.tvshow_expandable_listview);
        list.expandGroup(0);
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).stream().anyMatch(t -> t.startsWith("Java Street - "))));

        // Finds the view holding the row's text, then climbs its parents until the list's direct
        // child, since performItemClick needs the row view and its position.
        View row = AppReady.texts(page).stream().filter(t -> t.startsWith("Java Street - ")).findFirst()
                .map(t -> (View) AppReady.findText(list, t)).get();
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(EpisodeDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The episode guid 1112 is expected in both id extras, while SHOW_ID is the show's full id
        // ending in /1101.
        assertEquals("1112", next.getStringExtra("extraProgramId"));
        assertEquals("1112", next.getStringExtra("SHOW_GUID"));
        assertTrue(next.getStringExtra("SHOW_ID").endsWith("/1101"));
    }

    @Test
    public void relatedVideosFromTheInternetFollowTheShow() throws Exception {
        ShowDetailPageActivity page = open("1101");

        // Waits for one related video, then checks a second one is present and one belonging to
        // another programme is absent.
        assertTrue(AppReady.idleUntil(5000, () -> AppReady.texts(page).contains("Island Kitchen: Behind the Scenes")));
        List<String> texts = AppReady.texts(page);
        assertTrue(texts.toString(), texts.contains("Island Kitchen: Sambal in Five Minutes"));
        assertTrue(texts.toString(), !texts.contains("Jakarta Derby Highlights"));
    }
}
