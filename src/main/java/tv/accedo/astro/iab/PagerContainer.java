/*
 * Wraps a ViewPager so that touches anywhere in this frame move the pager, and neighbouring pages
 * can be drawn outside the pager's own bounds. Each gesture is shifted so that it starts at the
 * frame's centre, using the centre stored on resize and the point of the last ACTION_DOWN. The
 * frame also listens to the pager's page changes and redraws itself while a scroll is under way.
 */
package tv.accedo.astro.iab;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    boolean isScrolling = false;

    private Point center = new Point();
    private Point touchPoint = new Point();

    public PagerContainer(Context context) {
        super(context);
        initialize();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // With clipping off, children can draw past the pager's bounds, so the pages beside the
        // current one stay visible.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        try{
            // Needs a ViewPager as first child. A missing child makes the listener call throw, and
            // another view type fails the cast; both become IllegalStateException.
            viewPager = (ViewPager) getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        }catch (Exception e){
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer halves: a 401 by 201 frame gives a centre of (200, 100).
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = (int) ev.getX();
                touchPoint.y = (int) ev.getY();
                break;
        }

        // Every event in the gesture gets the offset from the down point. With centre (200, 100)
        // and a down at (50, 80), the offset is (150, 20), so a later move to (70, 80) reaches the
        // pager as (220, 100).
        ev.offsetLocation(center.x - touchPoint.x, center.y - touchPoint.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    //-----------------------------------------------------------
    // Page Scrolling Listener
    //-----------------------------------------------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Set by onPageScrollStateChanged, so redraws happen only while the pager is dragging or
        // settling.
        if (isScrolling) {
            // If scrolling, force the ViewPager's children to redraw.
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
