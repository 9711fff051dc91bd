package tv.accedo.astro.detailpage.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, used by EpisodeDetailsActivity on tablets. When
 * locked, ACTION_DOWN returns false, so the view gets no further events of that gesture.
 */
public class LockableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;


    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * A drag already in progress keeps scrolling, because only ACTION_DOWN and interception are
     * blocked.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // if we can scroll pass the event to the superclass
            if (scrollingEnabled) {
                return super.onTouchEvent(ev);
            }
            // only continue to handle the touch event if scrolling enabled
            return scrollingEnabled; // scrollingEnabled is false
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!scrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }
}
