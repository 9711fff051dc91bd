/*
 * Fills the top-search container holder's flex layout field from the row view, which must contain
 * that id, and clears it again on unbind. Unbind nulls the target before touching fields, so it
 * works once and any later call throws IllegalStateException.
 */
package tv.accedo.astro.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.tribe.mytribe.R;

public class LandingSearchFragment$PopularContainerHolder_ViewBinding implements Unbinder {
  private LandingSearchFragment.PopularContainerHolder target;

  public LandingSearchFragment$PopularContainerHolder_ViewBinding(
      LandingSearchFragment.PopularContainerHolder target, View source) {
    this.target = target;

    target.flexboxLayout = Utils.findRequiredViewAsType(source, R.id.flexbox_layout, "field 'flexboxLayout'", FlexboxLayout.class);
  }

  @Override
  public void unbind() {
    LandingSearchFragment.PopularContainerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flexboxLayout = null;
  }
}
