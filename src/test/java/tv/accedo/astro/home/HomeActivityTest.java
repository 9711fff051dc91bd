/*
 * Opens home the way the splash does and checks it against the server: the band titles and their
 * order, item counts against each feed's totalResults, the carousel, the genre counts, and where
 * buttons, cards and banners lead. The helpers read band rows off the home RecyclerView. The feed
 * helpers query the server directly, so expected numbers come from the same data the app loads.
 * Two tests edit the shared AppConfig metadata in place and restore it in finally blocks, and they
 * drive HomeBandPresenter steps reached by reflection. The tall screen qualifier gives the list
 * room to lay out many band rows at once.
 */
package tv.accedo.astro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tribe.mytribe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.common.adapter.GenreSearchAdapter;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.view.AstroPager;
import tv.accedo.astro.common.adapter.CarouselPagerAdapter;
import tv.accedo.astro.service.config.AppConfig;

/** The home screen as the splash (or any "Home" entry) opens it: HomeActivity.start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeActivityTest {

    /**
     * The server AppReady.start returns. Tests read its request log and query its feeds directly.
     */
    private StubServer server;

    /**
     * A fresh server and app start before each test.
     */
    @Before
    public void setUp() throws Exception {
        server = AppReady.start();
    }

    @After
    public void tearDown() {
        // The playlist screen clears its launch guard when it resumes; here it is never started.
        tv.accedo.astro.playlist.PlayListDetailsActivity.isLaunching = false;
    }

    @Test
    public void homeShowsTheBandsOfItsPageFilledFromTheServer() throws Exception {
        HomeActivity home = openHome();
        // Waits up to 40000 ms until Collections has items and a genre count above zero shows,
        // since those come at the end of the presenter's loading chain.
        RecyclerView rows = home.findViewById(R.id.home_items);
        // The presenter's chain ends with the products and the genre counts.
        assertTrue("bands never filled", AppReady.idleUntil(40000,
                () -> bandItems(rows).getOrDefault("Collections", 0) > 0 && genreCountsLoaded(rows)));

        // bandItems keeps the on-screen order (LinkedHashMap), so comparing its key list checks
        // both which bands show and in what order.
        Map<String, Integer> bands = bandItems(rows);
        // The bands of the home page in its order, then one rail per row of the YouTube landing.
        assertEquals(Arrays.asList("Latest Movies", "TV Shows", "Live Channels", "Collections", "Popular Playlists", "Sports",
                "Popular Genres", "TRAILERS", "ISLAND KITCHEN EXTRAS", "SPORTS HIGHLIGHTS"),
                new ArrayList<>(bands.keySet()));
        // With entries=false the feed returns only totalResults, and each band must hold every
        // item its feed reports.
        assertEquals(feedTotal("allMovies"), (int) bands.get("Latest Movies"));
        assertEquals(feedTotal("allTVShows"), (int) bands.get("TV Shows"));
        assertEquals(feedTotal("allProducts"), (int) bands.get("Collections"));
        assertEquals(feedTotal("allSportingEvents"), (int) bands.get("Sports"));
        assertTrue(texts(rows).contains("Tribe One"));
        // The YouTube rails have fixed sizes: three trailers and two kitchen videos.
        assertEquals(3, (int) bands.get("TRAILERS"));
        assertEquals(2, (int) bands.get("ISLAND KITCHEN EXTRAS"));
        // Every home-page band must hold more than one item; the map in the message shows all
        // counts on failure.
        for (String band : Arrays.asList("Latest Movies", "TV Shows", "Live Channels", "Collections", "Popular Playlists", "Sports", "Popular Genres")) {
            assertTrue(bands.toString(), bands.get(band) > 1);
        }

        // The carousel holds the banners of its feed; the first one is on screen.
        AstroPager carousel = home.findViewById(R.id.carousel_view);
        // The adapter's getRealCount must equal the banner count the carousel feed reports.
        assertEquals(feedTotal("homeCarousel"), ((CarouselPagerAdapter) carousel.getAdapter()).getRealCount());
        assertTrue(texts(rows).contains("Night Market"));
        // The first movie card shows the newest movie of the feed.
        assertTrue(texts(rows).contains(firstTitle("allMovies", "sort=added%7Cdesc")));
        // Each genre of the metadata shows how many programs the feed finds for it.
        assertTrue(texts(rows).contains(genreCount("Action") + " results"));
    }

    @Test
    public void aRecentlyWatchedBandLetsTheLoadFinish() throws Exception {
        // The metadata map is AppConfig's own instance, so these puts change what the app reads
        // until the finally block puts the served strings back.
        Map<String, String> metadata = AppConfig.getInstance().getMetadata();
        String bands = metadata.get("bands");
        String pages = metadata.get("pages");
        // replaceFirst matches the first '[' in the bands JSON and prepends a userRecordBand with
        // id 1002 to that array.
        metadata.put("bands", bands.replaceFirst("\\[", "[{\"bandId\": 1002, \"bandType\": \"userRecordBand\", \"enable\": true},"));
        // Prepends 1002 to the first bandIds list found in pages, so that page shows the new band
        // first.
        metadata.put("pages", pages.replaceFirst("\"bandIds\"\\s*:\\s*\\[", "\"bandIds\": [1002, "));
        try {
            HomeActivity home = openHome();
            HomeFragment fragment = tv.accedo.astro.profile.SocialScreens.fragment(home, HomeFragment.class);
            // The presenter is a private field of HomeFragment, read by reflection.
            HomeBandPresenter presenter = org.robolectric.util.ReflectionHelpers.getField(fragment, "presenter");
            // the load's last step, which the page's final refresh waits for
            boolean[] done = {false};
            // A one-element array lets the lambda set the flag, because a captured local must be
            // effectively final.
            presenter.userRecordsStep().subscribe(ignored -> done[0] = true);
            assertTrue("the user records step never ended", AppReady.idleUntil(10000, () -> done[0]));
        } finally {
            metadata.put("bands", bands);
            metadata.put("pages", pages);
        }
    }

    @Test
    public void theCarouselStepAnswersOnceWhatItsFeedsHold() throws Exception {
        Map<String, String> metadata = AppConfig.getInstance().getMetadata();
        String bands = metadata.get("bands");
        String platform = metadata.get("tP");
        // The platform config is a JSON string. It is parsed, given an extra feed, and written
        // back with toString.
        JsonObject tP = new JsonParser().parse(platform).getAsJsonObject();
        // the home carousel's feed asked for a range past its last banner
        tP.getAsJsonObject("feeds").add("noBanners", new JsonParser().parse(
                "{\"type\": \"entertainment\", \"publicId\": \"homeCarousel\", \"body\": {\"form\": \"json\", \"range\": \"900-910\"}}"));
        metadata.put("tP", tP.toString());
        try {
            // two empty feeds beside one with banners, in whatever order they answer; a product feed alone
            for (String feeds : new String[]{"noBanners,noBanners,homeCarousel", "allProducts"}) {
                // The carousel band's feedId is replaced by a comma-separated feed list: first two
                // noBanners copies and homeCarousel, then allProducts alone.
                metadata.put("bands", bands.replaceFirst("\"feedId\"\\s*:\\s*\"homeCarousel\"", "\"feedId\": \"" + feeds + "\""));
                HomeBandPresenter presenter = org.robolectric.util.ReflectionHelpers.getField(
                        tv.accedo.astro.profile.SocialScreens.fragment(openHome(), HomeFragment.class), "presenter");
                // For both feed lists, carouselStep must emit exactly once, however many feeds it
                // merges or how many come back empty.
                assertEquals(feeds, 1, answers(presenter.carouselStep()));
            }
        } finally {
            metadata.put("bands", bands);
            metadata.put("tP", platform);
        }
    }

    /**
     * Counts the step's emissions. It waits up to 10000 ms for the first, then idles 1500 ms more
     * so that a late second emission would also be counted.
     */
    private static int answers(rx.Observable<Void> step) throws InterruptedException {
        int[] count = {0};
        step.subscribe(ignored -> count[0]++);
        AppReady.idleUntil(10000, () -> count[0] > 0);
        AppReady.idle(1500);
        return count[0];
    }

    @Test
    public void aNavigationButtonOpensItsPage() throws Exception {
        HomeActivity home = openHome();
        RecyclerView rows = home.findViewById(R.id.home_items);
        // findByText returns the label itself, so the click below is sent to the label's parent
        // view.
        View liveTv = findByText(rows, "Live TV");
        assertNotNull("no Live TV button", liveTv);

        ((View) liveTv.getParent()).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tribe://channels", next.getStringExtra("selected_submenu"));
    }

    @Test
    public void aGuestSeesTheLoginBannerWhoseCloseOpensTheAccountScreen() throws Exception {
        HomeActivity home = openHome();
        RecyclerView rows = home.findViewById(R.id.home_items);
        // The wait's result is not asserted. If the prompt never shows, findViewById returns null
        // and the click below throws.
        AppReady.idleUntil(5000, () -> rows.findViewById(R.id.login_prompt_button) != null);

        rows.findViewById(R.id.login_prompt_button).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(tv.accedo.astro.onboarding.AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPlaylistCardOpensThePlaylistAndAGuestsFollowAsksToLogIn() throws Exception {
        HomeActivity home = openHome();
        RecyclerView rows = home.findViewById(R.id.home_items);
        // Waits for more than one playlist and for Collections, so later rebinds do not replace
        // the card between clicks.
        assertTrue(AppReady.idleUntil(40000, () -> bandItems(rows).getOrDefault("Popular Playlists", 0) > 1
                && bandItems(rows).getOrDefault("Collections", 0) > 0));
        // The request count is taken now, so the check below covers only requests made after the
        // clicks.
        int before = server.requests().size();

        firstCard(rows).performClick();
        // With a condition that is never true, idleUntil just runs the looper for 100 ms so the
        // click's work can finish.
        AppReady.idleUntil(100, () -> false);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(tv.accedo.astro.playlist.PlayListDetailsActivity.class.getName(), details.getComponent().getClassName());

        firstCard(rows).findViewById(R.id.follow_icon).performClick();
        AppReady.idleUntil(100, () -> false);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(tv.accedo.astro.onboarding.AccountActivity.class.getName(), login.getComponent().getClassName());
        // A guest's follow must open login without any request to a followers endpoint reaching
        // the server.
        for (String request : server.requests().subList(before, server.requests().size())) {
            assertTrue(request, !request.contains("/followers"));
        }
    }

    @Test
    public void aCarouselBannerOpensTheProgrammeItLinksTo() throws Exception {
        HomeActivity home = openHome();
        AstroPager carousel = home.findViewById(R.id.carousel_view);
        // Waits until the pager has a child page showing the second banner, so both banners can be
        // found below.
        assertTrue(AppReady.idleUntil(20000, () -> bannerPage(carousel, "Island Kitchen") != null));

        // the catalogue's banners 1501 and 1502 and the programmes they link to
        for (String[] banner : new String[][]{{"Night Market", "1005"}, {"Island Kitchen", "1101"}}) {
            bannerPage(carousel, banner[0]).performClick();
            // Each banner click starts a details screen. It is launched, and the check waits for
            // it to load its program and compares the guid.
            tv.accedo.astro.detailpage.program.ProgramDetailsActivity<?, ?> page = AppReady.launch(shadowOf(home).getNextStartedActivity());
            assertTrue(banner[0], AppReady.idleUntil(10000, () -> page.getCurrentProgram() != null));
            assertEquals(banner[1], page.getCurrentProgram().getGuid());
        }
    }

    /**
     * Only the pager's direct children are scanned. Returns null when no page shows the title.
     */
    private static View bannerPage(ViewGroup carousel, String title) {
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (AppReady.texts(carousel.getChildAt(i)).contains(title)) return carousel.getChildAt(i);
        }
        return null;
    }

    /** The first playlist card as it is on screen now (the list rebinds its rows while it loads). */
    private static View firstCard(RecyclerView rows) {
        // getChildAt(0) is the first attached card, which is re-read on each call because rows are
        // rebound while loading.
        return band(rows, "Popular Playlists").getRecyclerView().getChildAt(0);
    }

    /**
     * Scans the attached rows by title view text. Unlike bannerPage it fails the test instead of
     * returning null.
     */
    private static AbstractBandView<?, ?> band(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof AbstractBandView && title.contentEquals(((AbstractBandView<?, ?>) row).getTitleView().getText())) {
                return (AbstractBandView<?, ?>) row;
            }
        }
        throw new AssertionError("no band " + title);
    }

    /** Starts home through HomeActivity.start, the way the splash and the menu open it. */
    static HomeActivity openHome() throws InterruptedException {
        // A plain activity stands as caller. HomeActivity.start only records an intent on it,
        // which is then launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        HomeActivity home = AppReady.launch(HomeActivity.class, intent).get();
        // Runs the looper for 2000 ms so the first bands can bind before tests look.
        AppReady.idleUntil(2000, () -> false);
        return home;
    }

    /**
     * Counts only attached, visible band rows. A row's adapter count is its item count, and a
     * repeated title keeps the later row's count.
     */
    private static Map<String, Integer> bandItems(RecyclerView rows) {
        Map<String, Integer> bands = new LinkedHashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof AbstractBandView && row.getVisibility() == View.VISIBLE) {
                AbstractBandView<?, ?> band = (AbstractBandView<?, ?>) row;
                bands.put(band.getTitleView().getText().toString(), band.getBandAdapter().getItemCount());
            }
        }
        return bands;
    }

    /**
     * Counts have loaded once any label ends in " results" without starting with "0 ".
     */
    private static boolean genreCountsLoaded(RecyclerView rows) {
        List<String> texts = texts(rows);
        for (String text : texts) {
            if (text.endsWith(" results") && !text.startsWith("0 ")) return true;
        }
        return false;
    }

    static List<String> texts(View view) {
        return AppReady.texts(view);
    }

    /**
     * Depth-first over the view tree. Returns the first TextView whose text equals the given text,
     * or null.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * With entries=false the feed's JSON holds only totals, and totalResults is read from it.
     */
    private int feedTotal(String feed) throws Exception {
        return feed(feed, "entries=false").get("totalResults").getAsInt();
    }

    private String firstTitle(String feed, String query) throws Exception {
        return feed(feed, query).getAsJsonArray("entries").get(0).getAsJsonObject().get("title").getAsString();
    }

    private int genreCount(String genre) throws Exception {
        // The query counts movies and series (%7C is '|') tagged genre:<genre> (%3A is ':') in the
        // paAll feed.
        return feed("paAll", "entries=false&byProgramType=movie%7Cseries&byTags=genre%3A" + genre).get("totalResults").getAsInt();
    }

    /** Asks the stand-in server directly for a feed of the app's thePlatform account. */
    private JsonObject feed(String feed, String query) throws Exception {
        // Feeds sit under f/<pid>/ of the server, with pid taken from the app's thePlatform
        // config.
        String pid = AppConfig.getInstance().getThePlatformConfig().getPid();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "f/" + pid + "/" + feed + "?form=json&lang=en&" + query).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes Scanner return the whole body as one token, which is
            // parsed as one JSON object.
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
