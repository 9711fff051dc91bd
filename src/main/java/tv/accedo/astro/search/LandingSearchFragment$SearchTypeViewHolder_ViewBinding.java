/*
 * Gives the subheading holder its text view from the inflated row, and nulls it again on unbind so
 * the holder stops referring to the row's view. The target reference is cleared before the field,
 * so calling unbind twice throws rather than silently doing nothing.
 */
package tv.accedo.astro.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class LandingSearchFragment$SearchTypeViewHolder_ViewBinding implements Unbinder {
  private LandingSearchFragment.SearchTypeViewHolder target;

  public LandingSearchFragment$SearchTypeViewHolder_ViewBinding(
      LandingSearchFragment.SearchTypeViewHolder target, View source) {
    this.target = target;

    target.searchType = Utils.findRequiredViewAsType(source, R.id.search_type, "field 'searchType'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    LandingSearchFragment.SearchTypeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchType = null;
  }
}
