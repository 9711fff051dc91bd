/*
 * Binds topLineView for IABTabViewsLayout with Butter Knife on top of the parent binding, and
 * clears it again in unbind.
 */
package tv.accedo.astro.iab;

import android.view.View;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.TabViewsLayout_ViewBinding;

public class IABTabViewsLayout_ViewBinding extends TabViewsLayout_ViewBinding {
  private IABTabViewsLayout target;

  public IABTabViewsLayout_ViewBinding(IABTabViewsLayout target, View source) {
    super(target, source);

    this.target = target;

    target.topLineView = Utils.findRequiredView(source, R.id.topLineView, "field 'topLineView'");
  }

  @Override
  public void unbind() {
    IABTabViewsLayout target = this.target;
    // A second unbind throws; this class clears its own field before super.unbind releases the
    // inherited views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topLineView = null;

    super.unbind();
  }
}
