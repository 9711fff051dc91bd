/*
 * Looks up the channel page holder's four required views in a source view after the superclass
 * binding, and nulls them before the superclass unbind. A missing id makes the constructor throw
 * with the field named in the message, and a second unbind throws because the target is already
 * cleared.
 */
package tv.accedo.astro.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.pageholder.FeedbackPageHolder_ViewBinding;
import tv.accedo.astro.common.view.FeedbackLayout;

public class ChannelsPagesHolder_ViewBinding extends FeedbackPageHolder_ViewBinding {
  private ChannelsPagesHolder target;

  public ChannelsPagesHolder_ViewBinding(ChannelsPagesHolder target, View source) {
    // The superclass binds its own fields first, so the inherited feedback views exist before
    // these are assigned.
    super(target, source);
    this.target = target;

    target.mChannelListView = Utils.findRequiredViewAsType(source, R.id.channellist, "field 'mChannelListView'", RecyclerView.class);
    target.mPlayerWrapperView = Utils.findRequiredView(source, R.id.player_wrapper_container, "field 'mPlayerWrapperView'");
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mHeaderView'", ViewGroup.class);
    target.mFeedbackView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'mFeedbackView'", FeedbackLayout.class);
  }

  @Override
  public void unbind() {
    ChannelsPagesHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelListView = null;
    target.mPlayerWrapperView = null;
    target.mHeaderView = null;
    target.mFeedbackView = null;

    super.unbind();
  }
}
