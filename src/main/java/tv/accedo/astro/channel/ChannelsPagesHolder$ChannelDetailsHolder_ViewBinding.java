/*
 * Binds the header and description text views of a ChannelDetailsHolder by looking them up in a
 * source view, and clears them again on unbind.
 */
package tv.accedo.astro.channel;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class ChannelsPagesHolder$ChannelDetailsHolder_ViewBinding implements Unbinder {
  private ChannelsPagesHolder.ChannelDetailsHolder target;

  public ChannelsPagesHolder$ChannelDetailsHolder_ViewBinding(ChannelsPagesHolder.ChannelDetailsHolder target,
                                               View source) {
    this.target = target;

    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelsPagesHolder.ChannelDetailsHolder target = this.target;
    // Unbind works once. The first call nulls the target, so any later call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerText = null;
    target.descText = null;
  }
}
