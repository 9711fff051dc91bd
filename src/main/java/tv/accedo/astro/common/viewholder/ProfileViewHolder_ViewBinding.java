/*
 * Wires ProfileViewHolder's three view fields to views found by resource ID in the source view,
 * and nulls them on unbind. Each lookup is required and type-checked, so a missing or wrongly
 * typed view throws with the field name in the message. The target is cleared first, so a second
 * unbind throws IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ProfileViewHolder_ViewBinding implements Unbinder {
  private ProfileViewHolder target;

  public ProfileViewHolder_ViewBinding(ProfileViewHolder target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", SimpleDraweeView.class);
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.usernameText, "field 'usernameText'", CustomTextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.descriptionText, "field 'descriptionText'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ProfileViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.usernameText = null;
    target.descriptionText = null;
  }
}
