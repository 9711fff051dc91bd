/*
 * Wires ChannelViewHolder's six view fields to views found by resource ID inside the source view,
 * and clears them again on unbind. Every lookup is required, so a missing ID or a view of another
 * class throws at construction, with the field name in the message. unbind works once: it nulls
 * its target first, so a second call throws IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

public class ChannelViewHolder_ViewBinding implements Unbinder {
  private ChannelViewHolder target;

  public ChannelViewHolder_ViewBinding(ChannelViewHolder target, View source) {
    this.target = target;

    // The fields are assigned directly, so they must not be private in ChannelViewHolder.
    target.mChannelImage = Utils.findRequiredViewAsType(source, R.id.channel_img, "field 'mChannelImage'", SimpleDraweeView.class);
    target.mChannelImageShade = Utils.findRequiredViewAsType(source, R.id.channel_img_shade, "field 'mChannelImageShade'", SimpleDraweeView.class);
    target.mChannelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'mChannelName'", TextView.class);
    target.mProgramName = Utils.findRequiredViewAsType(source, R.id.program_name, "field 'mProgramName'", TextView.class);
    target.mAirTime = Utils.findRequiredViewAsType(source, R.id.air_time, "field 'mAirTime'", TextView.class);
    target.contentTierLabel = Utils.findRequiredViewAsType(source, R.id.content_tier_label, "field 'contentTierLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelImage = null;
    target.mChannelImageShade = null;
    target.mChannelName = null;
    target.mProgramName = null;
    target.mAirTime = null;
    target.contentTierLabel = null;
  }
}
