/*
 * Fills the phone holder's header view and suggested-movies band from a root view and clears both
 * again on unbind. Because unbind nulls its target, each instance can be released once only.
 */
package tv.accedo.astro.detailpage.program;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.header.MovieHeader;

@SuppressWarnings("UnusedParameters")
public class MovieDetailsActivity$Holder_ViewBinding implements Unbinder {
  private MovieDetailsActivity.Holder target;

  public MovieDetailsActivity$Holder_ViewBinding(MovieDetailsActivity.Holder target, View source) {
    this.target = target;

    // Both lookups are required, so a layout missing either id, or holding a different view type
    // there, throws here before any field is used.
    target.mCustomHeaderView = Utils.findRequiredViewAsType(source, R.id.custom_header_view, "field 'mCustomHeaderView'", MovieHeader.class);
    target.suggestedList = Utils.findRequiredViewAsType(source, R.id.suggested, "field 'suggestedList'", SuggestedListBandView.class);
  }

  @Override
  public void unbind() {
    MovieDetailsActivity.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCustomHeaderView = null;
    target.suggestedList = null;

    this.target = null;
  }
}
