/*
 * Wires the four view fields of a fans-list row holder to the views in its row layout. The
 * constructor looks up each view by id and checks its type, then stores the holder. Unbind later
 * nulls those same fields.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ConnectWithFansFragment$FollowersListAdapter$FansViewHolder_ViewBinding implements Unbinder {
  private ConnectWithFansFragment.FollowersListAdapter.FansViewHolder target;

  public ConnectWithFansFragment$FollowersListAdapter$FansViewHolder_ViewBinding(
      ConnectWithFansFragment.FollowersListAdapter.FansViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row view or the view has
    // another type, and the quoted field name goes into that message.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", SimpleDraweeView.class);
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.usernameText, "field 'usernameText'", CustomTextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.descriptionText, "field 'descriptionText'", CustomTextView.class);
    target.followButton = Utils.findRequiredViewAsType(source, R.id.followButton, "field 'followButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConnectWithFansFragment.FollowersListAdapter.FansViewHolder target = this.target;
    // Unbind may run only once; the first call clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.usernameText = null;
    target.descriptionText = null;
    target.followButton = null;
  }
}
