/*
 * Keeps a row of ImageView dots in step with a page count and a selected index. setPageSize
 * rebuilds the child views, and every setter ends in updateDots, which repaints each child from
 * the stored drawables and index. A drawable id of 0 counts as not set and leaves that dot's image
 * as it was.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dots under a pager: one dot per page, the current one drawn with the selected drawable.
 * setIndicatorDrawables should come before setPageSize; a current item outside the page range
 * leaves every dot unselected.
 */
public class PagerIndicator extends LinearLayout {

    /**
     * Drawable resource ids; both start at 0, so updateDots changes nothing until
     * setIndicatorDrawables is called.
     */
    private int normalDrawable;
    private int selectedDrawable;
    /**
     * Number of dots last built, returned by getPageSize.
     */
    private int pageSize;
    /**
     * Starts at 0, so the first dot is the selected one once drawables are set.
     */
    private int currentItem;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorDrawables(int normalDrawable, int selectedDrawable) {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
        updateDots();
    }

    /**
     * Rebuilds the dots for the given number of pages.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // Old dots are dropped so repeated calls don't pile up; a pageSize of 0 or less leaves no
        // dots.
        removeAllViews();
        // 4 dp in pixels; at density 2.0 each dot gets 8 px on both sides, so neighbours are 16 px
        // apart.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageSize; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // The new ImageViews have no image until this runs.
        updateDots();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        updateDots();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getPageSize() {
        return pageSize;
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            // With currentItem 2 and four dots this gives normal, normal, selected, normal.
            int drawable = i == currentItem ? selectedDrawable : normalDrawable;
            if (drawable != 0) {
                ((ImageView) getChildAt(i)).setImageResource(drawable);
            }
        }
    }
}
