/*
 * Butter Knife binding for a search result page holder. The constructor looks up the page's
 * recycler view, no-result header and no-result image in the source view and stores them on the
 * holder, and unbind drops those references again.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

public class SearchResultViewPagerAdapter$ResultPagerViewHolder_ViewBinding implements Unbinder {
  private SearchResultViewPagerAdapter.ResultPagerViewHolder target;

  public SearchResultViewPagerAdapter$ResultPagerViewHolder_ViewBinding(SearchResultViewPagerAdapter.ResultPagerViewHolder target, View source) {
    this.target = target;

    target.mSearchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_result_recyclerview, "field 'mSearchResultRecyclerView'", RecyclerView.class);
    target.mNoResultView = Utils.findRequiredViewAsType(source, R.id.no_result_header, "field 'mNoResultView'", ViewGroup.class);
    target.noResultGif = Utils.findRequiredViewAsType(source, R.id.no_result_image, "field 'noResultGif'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    SearchResultViewPagerAdapter.ResultPagerViewHolder target = this.target;
    // Unbind may run only once per binding, because a second call finds target already null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchResultRecyclerView = null;
    target.mNoResultView = null;
    target.noResultGif = null;
  }
}
