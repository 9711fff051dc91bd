/*
 * View binding for YouTubeVideosViewHolder. The constructor fills the thumbnail, shade, playing
 * label and title fields from the row view, and each of them must be present. unbind clears the
 * four fields and fails if called a second time.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class YouTubeVideosViewHolder_ViewBinding implements Unbinder {
    private YouTubeVideosViewHolder target;

    public YouTubeVideosViewHolder_ViewBinding(YouTubeVideosViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.youtubeImg, "field 'imageView'", SimpleDraweeView.class);
        target.imageViewShade = Utils.findRequiredViewAsType(source, R.id.youtubeImg_shade, "field 'imageViewShade'", SimpleDraweeView.class);
        // The playing label is looked up as a CustomTextView, so the row layout must declare that
        // view type for this id.
        target.showOrPlayingView = Utils.findRequiredViewAsType(source, R.id.showOrPlaying, "field 'showOrPlayingView'", CustomTextView.class);
        target.currentTitleView = Utils.findRequiredViewAsType(source, R.id.currentTitle, "field 'currentTitleView'", TextView.class);
    }

    @Override
    public void unbind() {
        YouTubeVideosViewHolder target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.imageViewShade = null;
        target.showOrPlayingView = null;
        target.currentTitleView = null;
    }
}
