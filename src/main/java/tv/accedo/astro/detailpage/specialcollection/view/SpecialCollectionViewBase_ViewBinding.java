/*
 * Generated ButterKnife binding that fills the base view's feedbackLayout and grid from the source
 * view and clears them on unbind.
 */
package tv.accedo.astro.detailpage.specialcollection.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

public class SpecialCollectionViewBase_ViewBinding implements Unbinder {
  private SpecialCollectionViewBase target;

  public SpecialCollectionViewBase_ViewBinding(SpecialCollectionViewBase target, View source) {
    this.target = target;

    // These are required lookups: ButterKnife fails the bind if either id is missing or holds a
    // view of the wrong type.
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedbackLayout'", FeedbackLayout.class);
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SpecialCollectionViewBase target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackLayout = null;
    target.grid = null;
  }
}
