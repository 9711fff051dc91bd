/*
 * Assigns the popular-search holder's text view from a row view at construction and releases it on
 * unbind. The lookup is required, so a row layout without that id fails when the binding is built.
 * Unbind clears the target first and refuses a second call.
 */
package tv.accedo.astro.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class LandingSearchFragment$PopularSearchViewHolder_ViewBinding implements Unbinder {
  private LandingSearchFragment.PopularSearchViewHolder target;

  public LandingSearchFragment$PopularSearchViewHolder_ViewBinding(
      LandingSearchFragment.PopularSearchViewHolder target, View source) {
    this.target = target;

    target.popularSearch = Utils.findRequiredViewAsType(source, R.id.popular_search, "field 'popularSearch'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    LandingSearchFragment.PopularSearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.popularSearch = null;
  }
}
