/*
 * Holder for a YouTube band that builds a YouTubeView and overrides bind. From one BandData it
 * gives the view its title, item list and add-states flag in a single pass.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.GeneralYouTubeAdapter;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.view.YouTubeView;

public class YouTubeViewHolder extends BandViewHolder<YouTubeView, GeneralYouTubeAdapter, YouTubeItem> {

    public static int spanCount = 7;
    private Context context;

    public YouTubeViewHolder(Context context) {
        super(new YouTubeView(context));
        this.context = context;
    }

    @Override
    public void bind(BandData<YouTubeItem> data) {
        // With null data nothing is touched, so a recycled view keeps its previous title and
        // items.
        if (data != null) {
            this.getBandView().setTitle(data.getTitle());
            ((YouTubeView) getBandView()).setData(data.getItems());
            this.getBandView().setAddStatesFromChildren(data.getAddStates());
        }
    }

}
