/*
 * Wires a ProgramListingItemHolder to its row layout. The constructor looks up each view by id and
 * assigns it to the holder's package-visible fields; unbind sets them back to null. Required
 * lookups go through ButterKnife's Utils, which fails with the named field when a view is missing
 * or of the wrong type. The anchor uses plain findViewById, so a layout without anchor_view leaves
 * it null. unbind works once; a second call throws IllegalStateException because target is already
 * cleared.
 */
package tv.accedo.astro.programslisting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ProgramListingItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; null after unbind, which is how a repeated unbind is detected.
   */
  private ProgramListingItemHolder target;

  @UiThread
  public ProgramListingItemHolder_ViewBinding(ProgramListingItemHolder target, View source) {
    this.target = target;

    target.itemGenre = Utils.findRequiredViewAsType(source, R.id.item_genre, "field 'itemGenre'", TextView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
    target.thumbnailShade = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_shade, "field 'thumbnailShade'", SimpleDraweeView.class);
    target.anchor = source.findViewById(R.id.anchor_view);
    target.newButton = Utils.findRequiredView(source, R.id.new_label, "field 'newButton'");
    target.contentTierLabel = Utils.findRequiredViewAsType(source, R.id.content_tier_label, "field 'contentTierLabel'", CustomTextView.class);
    target.programItemBg = Utils.findRequiredViewAsType(source, R.id.program_item_bg, "field 'programItemBg'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramListingItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the binding itself stops referencing the holder.
    this.target = null;

    target.itemGenre = null;
    target.itemTitle = null;
    target.thumbnail = null;
    target.thumbnailShade = null;
    target.anchor = null;
    target.newButton = null;
    target.contentTierLabel = null;
    target.programItemBg = null;
  }
}
