/*
 * Connects a ProgramsListingFragment to its root view. The constructor finds the feedback layout,
 * list, sticky header, carousel and app bar by id and stores them on the fragment; unbind sets
 * them back to null. All five lookups are required, so a missing id fails at construction with the
 * field's name. A second unbind throws IllegalStateException because the target reference is
 * cleared on the first.
 */
package tv.accedo.astro.programslisting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

public class ProgramsListingFragment_ViewBinding implements Unbinder {
  private ProgramsListingFragment target;

  @UiThread
  public ProgramsListingFragment_ViewBinding(ProgramsListingFragment target, View source) {
    this.target = target;

    target.feedBackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedBackLayout'", FeedbackLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    // The sticky header, carousel and app bar are fetched as plain View, so only their presence is
    // checked, not their type.
    target.stickyHeader = Utils.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    target.listingCarousel = Utils.findRequiredView(source, R.id.listing_carousel, "field 'listingCarousel'");
    target.appBarLayout = Utils.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramsListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedBackLayout = null;
    target.listView = null;
    target.stickyHeader = null;
    target.listingCarousel = null;
    target.appBarLayout = null;
  }
}
