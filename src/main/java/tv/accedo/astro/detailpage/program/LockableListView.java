/*
 * Touch handling can be switched off so the list neither starts its own gesture nor takes gestures
 * from its children. The flag is read on every event, so setScrollingEnabled takes effect from the
 * next touch.
 */
package tv.accedo.astro.detailpage.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LockableListView extends ListView {

    /**
     * Starts enabled, so the list acts as a plain ListView until setScrollingEnabled(false) is
     * called.
     */
    private boolean scrollingEnabled = true;

    public LockableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is gated. Returning false there means the list does not claim the
        // gesture, so Android normally sends it none of that gesture's later events.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    return super.onTouchEvent(ev);
                }
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting when disabled leaves gestures with the child rows.
        if ( scrollingEnabled == false) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
