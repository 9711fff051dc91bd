/*
 * Lets the caller switch touch interception on or off at runtime. While the flag is set, every
 * touch gesture is claimed by this layout and its children stop receiving touches.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptTouchFrameLayout extends FrameLayout {
    private boolean interceptTouch = false;

    public InterceptTouchFrameLayout(Context context) {
        super(context);
    }

    public InterceptTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag starts false, so children receive touches normally until setInterceptTouch(true) is
     * called.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }
}
