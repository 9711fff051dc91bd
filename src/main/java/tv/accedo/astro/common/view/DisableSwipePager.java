package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableSwipePager extends ViewPager {

    private boolean swipeEnabled = true;

    public DisableSwipePager(Context context) {
        super(context);
    }

    public DisableSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setEnableSwipe(boolean swipe) {
        swipeEnabled = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the pager's own dragging is turned off. Child views still get touches, and setCurrentItem still
        // changes pages.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
