/*
 * Connects ChannelViewHolder's package-visible view fields to the row layout. The constructor
 * looks up each view by its id and casts it to the field's type, which ButterKnife's required
 * lookup rejects with an exception if the view is absent or of another type. unbind() drops the
 * holder reference and nulls the same eight fields, so views are no longer reachable through the
 * holder. It can run only once per binding instance.
 */
package tv.accedo.astro.channel;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;

public class ChannelViewHolder_ViewBinding implements Unbinder {
    private ChannelViewHolder holder;

    /**
     * Each lookup passes a field description that ButterKnife uses in its error message when a
     * required view cannot be found.
     */
    public ChannelViewHolder_ViewBinding(ChannelViewHolder holder, View source) {
        this.holder = holder;
        holder.imageView = Utils.findRequiredViewAsType(source, R.id.channelImg, "field 'imageView'", SimpleDraweeView.class);
        holder.imageViewShade = Utils.findRequiredViewAsType(source, R.id.channelImg_shade, "field 'imageViewShade'", SimpleDraweeView.class);
        holder.showOrPlayingView = Utils.findRequiredViewAsType(source, R.id.showOrPlaying, "field 'showOrPlayingView'", CustomTextView.class);
        holder.currentTitleView = Utils.findRequiredViewAsType(source, R.id.currentTitle, "field 'currentTitleView'", TextView.class);
        holder.nextAtTimeView = Utils.findRequiredViewAsType(source, R.id.nextAtTime, "field 'nextAtTimeView'", CustomTextView.class);
        holder.nextProgramTitle = Utils.findRequiredViewAsType(source, R.id.nextProgramTitle, "field 'nextProgramTitle'", TextView.class);
        holder.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", SimpleProgressView.class);
        holder.contentTierLabel = Utils.findRequiredViewAsType(source, R.id.content_tier_label, "field 'contentTierLabel'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        ChannelViewHolder holder = this.holder;
        // A null holder means unbind already ran; a second call throws instead of silently doing
        // nothing.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so a repeated unbind fails even when
        // clearing the fields does not complete.
        this.holder = null;

        holder.imageView = null;
        holder.imageViewShade = null;
        holder.showOrPlayingView = null;
        holder.currentTitleView = null;
        holder.nextAtTimeView = null;
        holder.nextProgramTitle = null;
        holder.progressView = null;
        holder.contentTierLabel = null;
    }
}
