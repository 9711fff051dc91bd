/*
 * View binding for YouTubeVideosPagesHolder. It first lets the FeedbackPageHolder binding fill the
 * base fields, then looks up the list, player wrapper, player container and feedback layout, each
 * of which must exist in the source. unbind clears these four fields before handing off to the
 * parent unbind.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.pageholder.FeedbackPageHolder_ViewBinding;
import tv.accedo.astro.common.view.FeedbackLayout;

public class YouTubeVideosPagesHolder_ViewBinding extends FeedbackPageHolder_ViewBinding {
    private YouTubeVideosPagesHolder target;

    public YouTubeVideosPagesHolder_ViewBinding(YouTubeVideosPagesHolder target, View source) {
        // The parent binding runs first, so the base holder's fields are set before this holder's
        // own fields.
        super(target, source);

        this.target = target;

        target.mYouTubeListView = Utils.findRequiredViewAsType(source, R.id.channellist, "field 'mYouTubeListView'", RecyclerView.class);
        target.mPlayerWrapperView = Utils.findRequiredView(source, R.id.player_wrapper_container, "field 'mPlayerWrapperView'");
        target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mHeaderView'", ViewGroup.class);
        // Required lookups: a layout missing any of these ids fails here, during binding, instead
        // of leaving a null field.
        target.mFeedbackView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'mFeedbackView'", FeedbackLayout.class);
    }

    @Override
    public void unbind() {
        YouTubeVideosPagesHolder target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mYouTubeListView = null;
        target.mPlayerWrapperView = null;
        target.mHeaderView = null;
        target.mFeedbackView = null;

        // The parent clears its own fields last, after this holder's fields.
        super.unbind();
    }
}
