/*
 * Connects BtnReadMore's iconMore field to the icon_more view and clears it on unbind. A missing
 * icon_more makes binding throw, and so does a second unbind.
 */
package tv.accedo.astro.common.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class BtnReadMore_ViewBinding implements Unbinder {
  private BtnReadMore target;

  public BtnReadMore_ViewBinding(BtnReadMore target, View source) {
    this.target = target;

    target.iconMore = Utils.findRequiredViewAsType(source, R.id.icon_more, "field 'iconMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    BtnReadMore target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconMore = null;
  }
}
