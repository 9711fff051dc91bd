/*
 * Extends ViewPager with a timed auto-advance. startAutoScroll posts a runnable on a Handler that
 * moves one page forward every autoScrollDelay milliseconds and reposts itself, and stopAutoScroll
 * removes it. Touches pause the cycle and release resumes it. Detaching stops it, and on tablets a
 * running cycle restarts on the next attach. The autoScrolling flag keeps more than one cycle from
 * being posted at a time.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import tv.accedo.astro.common.adapter.CarouselPagerAdapter;
import tv.accedo.astro.common.utils.ViewUtils;

public class AstroPager extends ViewPager {

    private boolean autoScrollEnabled = true;
    /**
     * Delay in milliseconds before each page move, so pages change every five seconds.
     */
    private int autoScrollDelay = 5000;
    private Handler autoScrollHandler = null;
    private Runnable autoScrollRunnable = null;
    private boolean autoScrolling = false;
    private boolean resumeOnAttach = false;

    public AstroPager(Context context) {
        super(context);
    }

    public AstroPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Returns early while a cycle is posted, so repeated calls do not stack runnables.
        if (!autoScrollEnabled || autoScrolling) {
            return;
        }
        autoScrolling = true;
        if (autoScrollHandler == null) {
            // The no-argument Handler binds to the calling thread's looper, so the first call must
            // come from the UI thread, where setCurrentItem belongs.
            autoScrollHandler = new Handler();
        }
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stops when no adapter is set or it has no pages, and clears the flag so a
                    // later start can post again.
                    if (getAdapter() != null && getCount() > 0) {
                        int nextPage = getCurrentItem() + 1;
                        setCurrentItem(nextPage, nextPage != 0);
                        // Reposting keeps the cycle going until stopAutoScroll removes the
                        // callback.
                        autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollDelay);
                    } else {
                        autoScrolling = false;
                    }
                }
            };
        }
        autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollDelay);
    }

    private void resumeAutoScroll() {
        startAutoScroll();
    }

    /**
     * For a CarouselPagerAdapter the real item count replaces the reported count. The adapter must
     * not be null when this is called.
     */
    private int getCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CarouselPagerAdapter) {
            return ((CarouselPagerAdapter) adapter).getRealCount();
        } else {
            return adapter.getCount();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP falls through to ACTION_CANCEL. The second start call returns early
                // because autoScrolling is already set.
                resumeAutoScroll();
            case MotionEvent.ACTION_CANCEL:
                resumeAutoScroll();
                break;
        }
        super.onTouchEvent(ev);
        // Returns true whatever the superclass returned, so this pager keeps receiving the rest of
        // each gesture.
        return true;
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts once per detach and attach pair, then clears the flag.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Auto-scroll stops on detach. Tablets start it again when reattached.
        resumeOnAttach = autoScrolling && ViewUtils.isTablet(getResources());
        // Runs after resumeOnAttach is computed, because it clears the autoScrolling flag that the
        // computation reads.
        stopAutoScroll();
    }
}
