/*
 * Wires ProgramItemViewHolder's seven view fields to views found by resource ID in the source
 * view, and nulls them all on unbind. Each lookup is required, so a missing view, or one of the
 * wrong class, throws with the field name in the message. The target is cleared before the fields,
 * so a second unbind throws IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

public class ProgramItemViewHolder_ViewBinding implements Unbinder {
  private ProgramItemViewHolder target;

  public ProgramItemViewHolder_ViewBinding(ProgramItemViewHolder target, View source) {
    this.target = target;

    target.itemGenre = Utils.findRequiredViewAsType(source, R.id.item_genre, "field 'itemGenre'", TextView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
    // newLabel is a plain View, so this lookup only checks that the view exists, not its class.
    target.newLabel = Utils.findRequiredView(source, R.id.new_label, "field 'newLabel'");
    target.addToWatchListButton = Utils.findRequiredViewAsType(source, R.id.add_to_watchlist_button, "field 'addToWatchListButton'", ImageView.class);
    target.contentTierLabel = Utils.findRequiredViewAsType(source, R.id.content_tier_label, "field 'contentTierLabel'", TextView.class);
    // Looked up last; the lookups are independent, so their order has no effect.
    target.thumbnailShade = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_shade, "field 'thumbnailShade'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ProgramItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemGenre = null;
    target.itemTitle = null;
    target.thumbnail = null;
    target.newLabel = null;
    target.addToWatchListButton = null;
    target.contentTierLabel = null;
    target.thumbnailShade = null;
  }
}
