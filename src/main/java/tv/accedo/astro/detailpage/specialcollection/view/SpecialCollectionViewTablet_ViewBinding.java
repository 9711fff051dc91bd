/*
 * Generated binding for the tablet view: the superclass binds grid and feedbackLayout, then this
 * adds the layout field.
 */
package tv.accedo.astro.detailpage.specialcollection.view;

import android.view.View;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.LeftContentRightListLayout;

public class SpecialCollectionViewTablet_ViewBinding extends SpecialCollectionViewBase_ViewBinding {
  /**
   * Kept apart from the superclass's private target field; each unbind clears its own.
   */
  private SpecialCollectionViewTablet target;

  public SpecialCollectionViewTablet_ViewBinding(SpecialCollectionViewTablet target, View source) {
    super(target, source);

    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.leftContentRightListLayout, "field 'layout'", LeftContentRightListLayout.class);
  }

  @Override
  public void unbind() {
    SpecialCollectionViewTablet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;

    // The tablet field is cleared first, then the base fields; a second call throws before
    // reaching super.
    super.unbind();
  }
}
