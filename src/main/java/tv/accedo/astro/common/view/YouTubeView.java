package tv.accedo.astro.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.GeneralYouTubeAdapter;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.navigation.NavigationRouter;

/**
 * Band of YouTube videos (home rails and the free video page). A click sends the band's
 * analytics event and opens the YouTube player page with the tapped video and the band's list;
 * the view's context must be an Activity.
 */
public class YouTubeView extends AbstractBandView<GeneralYouTubeAdapter, YouTubeItem> {

    /**
     * The list last bound, handed on to the player page as its playlist.
     */
    private List<YouTubeItem> bandItems;

    public YouTubeView(Context context) {
        super(context);
    }

    public YouTubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected GeneralYouTubeAdapter createAdapter(List<YouTubeItem> data) {
        return new GeneralYouTubeAdapter(data);
    }

    @Override
    protected void bindAdapter(GeneralYouTubeAdapter adapter, List<YouTubeItem> data) {
        bandItems = data;
        adapter.setItems(data);
    }

    @Override
    protected void onItemClick(YouTubeItem item) {
        sendGtmEvent(titleView.getText().toString(), "YouTube", item.getTitle(), item.getId(), "");
        NavigationRouter.openYouTubeVideos((Activity) getContext(), item, bandItems);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vod_band;
    }
}
