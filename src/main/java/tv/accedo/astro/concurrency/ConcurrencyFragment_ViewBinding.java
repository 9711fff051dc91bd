/*
 * ButterKnife binding for ConcurrencyFragment: the constructor finds the live title and
 * description text views in the source view and stores them in the fragment's fields. Unbind
 * clears those fields and can only succeed once.
 */
package tv.accedo.astro.concurrency;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ConcurrencyFragment_ViewBinding implements Unbinder {
  private ConcurrencyFragment target;

  public ConcurrencyFragment_ViewBinding(ConcurrencyFragment target, View source) {
    this.target = target;

    target.liveTitle = Utils.findRequiredViewAsType(source, R.id.live_title, "field 'liveTitle'", CustomTextView.class);
    target.liveDescription = Utils.findRequiredViewAsType(source, R.id.live_description, "field 'liveDescription'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ConcurrencyFragment target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveTitle = null;
    target.liveDescription = null;
  }
}
