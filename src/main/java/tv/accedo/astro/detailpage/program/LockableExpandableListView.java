package tv.accedo.astro.detailpage.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose scrolling can be switched off. When locked, ACTION_DOWN returns false,
 * so the rest of that gesture is not delivered here, and children's events are never intercepted.
 */
public class LockableExpandableListView extends ExpandableListView {
    private boolean scrollingEnabled = true;
    public LockableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Takes effect on the next ACTION_DOWN. Events of a gesture already under way still reach the
     * default branch.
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
