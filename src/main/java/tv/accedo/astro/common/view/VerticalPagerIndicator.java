package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PagerIndicator whose dots stand in a column, for the vertical pager.
 */
public class VerticalPagerIndicator extends PagerIndicator {

    public VerticalPagerIndicator(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public VerticalPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Same dots as the row, spaced above and below instead of left and right.
     */
    @Override
    public void setPageSize(int pageSize) {
        super.setPageSize(pageSize);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.setMargins(0, margin, 0, margin);
            getChildAt(i).setLayoutParams(params);
        }
    }
}
