/*
 * Checks the Gson instance from GsonProvider against feed JSON: a paged movies list with its
 * paging counts and typed entries, a missing duration, an empty page, and a config feed whose body
 * map percent-encodes its values. Each test builds a fresh Gson through createGson and parses
 * lists with movieListType, so the entries come back as Movie objects rather than plain maps.
 */
package tv.accedo.astro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.Movie;

public class GsonProviderTest {

    /**
     * Page data starting at index 3, with 2 entries shown and 7 results in total. The first entry
     * has every text field and a one-item genre array; the second has only id, guid, title and
     * year, so it exercises absent fields.
     */
    private static final String MOVIES_PAGE = "{"
            + "\"startIndex\":3,\"itemsPerPage\":2,\"entryCount\":2,\"totalResults\":7,"
            + "\"entries\":["
            + "{\"id\":\"http://data.media.theplatform.com/media/data/Media/1001\",\"guid\":\"mv-1001\","
            + "\"title\":\"Harbour Lights\",\"year\":\"2015\",\"description\":\"A night at the docks.\","
            + "\"genreId\":[\"drama\"]},"
            + "{\"id\":\"http://data.media.theplatform.com/media/data/Media/1002\",\"guid\":\"mv-1002\","
            + "\"title\":\"Second Wind\",\"year\":\"2017\"}"
            + "]}";

    @Test
    public void parsesAMoviesFeedPageIntoItsEntries() {
        Gson gson = GsonProvider.createGson();

        // movieListType supplies the full generic type, which is how Gson learns the element type
        // of the entries.
        ThePlatformList<Movie> page = gson.fromJson(MOVIES_PAGE, GsonProvider.movieListType());

        assertEquals(3, page.getStartIndex());
        assertEquals(2, page.getItemsPerPage());
        assertEquals(2, page.getEntryCount());
        assertEquals(7, page.getTotalResults());
        List<Movie> movies = page.getEntries();
        assertEquals(2, movies.size());
        Movie first = movies.get(0);
        assertTrue(first instanceof Movie);
        assertEquals("http://data.media.theplatform.com/media/data/Media/1001", first.getId());
        // The platform id is expected to be the last path segment of the id, here 1001.
        assertEquals("1001", first.getThePlatformId());
        assertEquals("mv-1001", first.getGuid());
        assertEquals("Harbour Lights", first.getTitle());
        assertEquals("2015", first.getYear());
        assertEquals("A night at the docks.", first.getDescription());
        assertEquals("drama", first.getGenreId()[0]);
        assertEquals("Second Wind", movies.get(1).getTitle());
        assertEquals("1002", movies.get(1).getThePlatformId());
    }

    @Test
    public void aMovieWithNeitherRuntimeNorMediaLastsNoTime() {
        ThePlatformList<Movie> page = GsonProvider.createGson().fromJson(MOVIES_PAGE, GsonProvider.movieListType());

        // The second entry has neither runtime nor media keys, so its duration is expected to be
        // 0.
        assertEquals(0f, page.getEntries().get(1).getDuration(), 0f);
    }

    @Test
    public void aFeedsBodyAskedForAgainKeepsItsValuesEncodedOnce() {
        ThePlatformConfig config = GsonProvider.createGson().fromJson(
                "{\"feeds\":{\"allChannelSchedule\":{\"publicId\":\"allChannelSchedule\",\"body\":{\"sort\":\"added|desc\"}}}}",
                ThePlatformConfig.class);
        // Only allChannelSchedule is configured, and getChannelsSchedule is expected to return
        // that feed.
        ThePlatformConfig.Feed schedule = config.getChannelsSchedule();

        // as the schedule request writes its time range, then builds the request
        schedule.getBody().put("byListingTime", "1000~4600");
        // getBody is called once for the put and again for each get. Each value is expected back
        // encoded exactly once: '|' becomes %7C and '~' becomes %7E, with no second pass that
        // would turn the % into %25, as in %257C.
        assertEquals("added%7Cdesc", schedule.getBody().get("sort"));
        assertEquals("1000%7E4600", schedule.getBody().get("byListingTime"));
    }

    @Test
    public void aPageWithoutPagingKeysOrEntriesIsEmpty() {
        // An empty JSON object leaves the paging ints at 0 and is still expected to give a
        // non-null, empty entries list.
        ThePlatformList<Movie> page = GsonProvider.createGson().fromJson("{}", GsonProvider.movieListType());

        assertEquals(0, page.getStartIndex());
        assertEquals(0, page.getTotalResults());
        assertTrue(page.getEntries().isEmpty());
    }
}
