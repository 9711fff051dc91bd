/*
 * Extends the navigation activity's bindings with an optional left-content/right-list layout. A
 * layout without that id leaves the field null rather than failing. Unbind clears the field first
 * and then hands over to the parent binding.
 */
package tv.accedo.astro.detailpage.program;

import android.view.View;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseNavigationActivity_ViewBinding;
import tv.accedo.astro.common.view.LeftContentRightListLayout;

@SuppressWarnings("UnusedParameters")
public class ProgramDetailsActivity_ViewBinding extends BaseNavigationActivity_ViewBinding {
  private ProgramDetailsActivity target;

  public ProgramDetailsActivity_ViewBinding(ProgramDetailsActivity target, View source) {
    super(target, source);
    this.target = target;

    target.leftContentRightListLayout = Utils.findOptionalViewAsType(source, R.id.leftContentRightListLayout, "field 'leftContentRightListLayout'", LeftContentRightListLayout.class);
  }

  @Override
  public void unbind() {
    ProgramDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftContentRightListLayout = null;

    this.target = null;

    // The parent's unbind runs last, after this target is cleared, so a repeated call throws above
    // before reaching the parent.
    super.unbind();
  }
}
