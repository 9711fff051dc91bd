/*
 * Looks up the loading bar and the result holder in the source view and writes them into the
 * fragment's fields. unbind nulls both fields and throws IllegalStateException on a second call.
 */
package tv.accedo.astro.search;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // Both lookups are required and throw when the id is missing, so the source view must contain
    // loading_bar and search_result_holder.
    target.mLoadingBar = Utils.findRequiredView(source, R.id.loading_bar, "field 'mLoadingBar'");
    target.mSearchResultHolder = Utils.findRequiredViewAsType(source, R.id.search_result_holder, "field 'mSearchResultHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingBar = null;
    target.mSearchResultHolder = null;
  }
}
