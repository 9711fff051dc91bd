package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Band of similar programmes on the detail pages (similar movies, similar shows). It behaves as a
 * plain program band: a click sends the band's analytics event and opens the program.
 */
public class SuggestedListBandView extends BandView {

    public SuggestedListBandView(Context context) {
        super(context);
    }

    public SuggestedListBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedListBandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
