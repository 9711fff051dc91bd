/*
 * Wires YouTubeItemViewHolder's title and thumbnail fields to views found by resource ID, throwing
 * with the field name if either is missing or of the wrong class, and nulls both on unbind. The
 * target is cleared before the fields, so unbind works once; a second call throws
 * IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

public class YouTubeItemViewHolder_ViewBinding implements Unbinder {
  private YouTubeItemViewHolder target;

  public YouTubeItemViewHolder_ViewBinding(YouTubeItemViewHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    YouTubeItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.thumbnail = null;
  }
}
