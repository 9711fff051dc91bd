/*
 * View binding for the details panel holder. The constructor fills the title and view-count
 * fields, which must exist in the source view, and the description field, which may be absent and
 * then stays null. unbind clears all three fields.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class YouTubeVideosPagesHolder$YouTubeVideosDetailsHolder_ViewBinding implements Unbinder {
    private YouTubeVideosPagesHolder.YouTubeVideosDetailsHolder target;

    public YouTubeVideosPagesHolder$YouTubeVideosDetailsHolder_ViewBinding(YouTubeVideosPagesHolder.YouTubeVideosDetailsHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_content_title, "field 'tvTitle'", TextView.class);
        target.tvViews = Utils.findRequiredViewAsType(source, R.id.tv_content_views, "field 'tvViews'", TextView.class);
        // Optional lookup: when the layout has no desc_text this field is null, which is why
        // bindItem checks it before use.
        target.descText = Utils.findOptionalViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
    }

    @Override
    public void unbind() {
        YouTubeVideosPagesHolder.YouTubeVideosDetailsHolder target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvViews = null;
        target.descText = null;
    }
}
