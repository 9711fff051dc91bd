package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * "Related On Internet" band of the show page: YouTube videos found for the show, opened in the
 * YouTube player page like any YouTube band.
 */
public class YouTubeSuggestedListBandView extends YouTubeView {

    public YouTubeSuggestedListBandView(Context context) {
        super(context);
    }

    public YouTubeSuggestedListBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeSuggestedListBandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
