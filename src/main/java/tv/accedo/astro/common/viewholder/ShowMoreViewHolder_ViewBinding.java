/*
 * Wires ShowMoreViewHolder's button and progress bar to views found by resource ID, throwing with
 * the field name if either is missing or of another class, and nulls both on unbind. The target is
 * cleared first, so a second unbind throws IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class ShowMoreViewHolder_ViewBinding implements Unbinder {
  private ShowMoreViewHolder target;

  public ShowMoreViewHolder_ViewBinding(ShowMoreViewHolder target, View source) {
    this.target = target;

    target.showBtn = Utils.findRequiredViewAsType(source, R.id.btn_show_more, "field 'showBtn'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ShowMoreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showBtn = null;
    target.progressBar = null;
  }
}
