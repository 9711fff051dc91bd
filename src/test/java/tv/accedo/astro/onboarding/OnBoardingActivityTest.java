/*
 * Opens onboarding through OnBoardingActivity.start from a plain activity and launches the intent
 * that call records. It then checks the pager's pages against AppConfig's onboarding entries, and
 * how Next and Skip leave for home. Every click is followed by a fixed idle, so page changes and
 * started activities are done before the pager and recorded intents are read.
 */
package tv.accedo.astro.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tribe.mytribe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.service.config.AppConfig;

/** Onboarding as the splash opens it on a first start: OnBoardingActivity.start. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    private OnBoardingActivity onBoarding;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, as the onboarding screen reads its pages from the
        // app config.
        AppReady.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OnBoardingActivity.start(caller);
        // The intent start recorded on the caller is the one launched, so any extras start adds
        // reach the activity.
        onBoarding = AppReady.launch(OnBoardingActivity.class, shadowOf(caller).getNextStartedActivity()).get();
        // The condition never holds, so this simply idles for the whole span while the pages are
        // built.
        AppReady.idleUntil(300, () -> false);
        pager = onBoarding.findViewById(R.id.view_pager);
    }

    @Test
    public void thePagesComeFromTheMetadataInTheCmsLanguage() {
        assertEquals(AppConfig.getInstance().getOnboarding().size(), pager.getAdapter().getCount());
        // The page count matches the configured entries, and that list has exactly three.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Watch anywhere", pageText(0, R.id.title));
        assertEquals("Movies, series and live TV on your phone.", pageText(0, R.id.sub_title));
        assertEquals("Next", text(R.id.next_btn));
        // Seen once, the splash goes straight home next time.
        assertTrue(SecurePrefs.getInstance(onBoarding).getBoolean("should_show_onboarding"));
    }

    @Test
    public void nextStepsThroughThePagesAndTheLastOneGoesHome() throws Exception {
        click(R.id.next_btn);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Never miss a show", pageText(1, R.id.title));
        click(R.id.next_btn);
        assertEquals(2, pager.getCurrentItem());
        // On the last page the same button is relabelled, and the next click leaves instead of
        // paging.
        assertEquals("Get started", text(R.id.next_btn));

        click(R.id.next_btn);

        assertHomeOpened();
    }

    @Test
    public void skipGoesHomeForAGuest() throws Exception {
        // Skip works from the first page; no login is involved.
        click(R.id.skip_btn);

        assertHomeOpened();
    }

    private void assertHomeOpened() {
        // Robolectric hands out each started intent once, so this reads the intent the click just
        // caused.
        Intent next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is opened with the home deep link in the "extraAppPath" extra.
        assertEquals("tribe://home", next.getStringExtra("extraAppPath"));
        assertTrue(onBoarding.isFinishing());
    }

    private void click(int id) throws InterruptedException {
        onBoarding.findViewById(id).performClick();
        // Fixed idle after each click, so the pager has moved before it is read.
        AppReady.idleUntil(300, () -> false);
    }

    private String text(int id) {
        return ((TextView) onBoarding.findViewById(id)).getText().toString();
    }

    /** A text of the page at position (the pager keeps its pages in the order they were added). */
    private String pageText(int position, int id) {
        // Finds the page by matching its title to the translated title of the config entry at that
        // position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView title = page.findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(
                    onBoarding.translate(AppConfig.getInstance().getOnboarding().get(position).getTitle()))) {
                return ((TextView) page.findViewById(id)).getText().toString();
            }
        }
        // Null when no child shows that title, e.g. a page the pager has not created.
        return null;
    }
}
