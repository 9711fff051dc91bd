/*
 * Connects SpecialCollectionListItemHolder's four view fields to widgets under a root view by id,
 * and nulls them on unbind. Missing or mistyped views throw during construction, and a second
 * unbind throws IllegalStateException.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SpecialCollectionListItemHolder_ViewBinding implements Unbinder {
  private SpecialCollectionListItemHolder target;

  public SpecialCollectionListItemHolder_ViewBinding(SpecialCollectionListItemHolder target,
      View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", CustomTextView.class);
    target.itemDesc = Utils.findRequiredViewAsType(source, R.id.item_desc, "field 'itemDesc'", CustomTextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
    // newLabel is bound as a plain View, so no class check is made.
    target.newLabel = Utils.findRequiredView(source, R.id.new_label, "field 'newLabel'");
  }

  @Override
  public void unbind() {
    SpecialCollectionListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind hit the guard above.
    this.target = null;

    target.itemTitle = null;
    target.itemDesc = null;
    target.thumbnail = null;
    target.newLabel = null;
  }
}
