/*
 * Looks up the fragment's required genre list in its root view and stores it on the fragment;
 * unbind sets that field back to null. A second unbind throws because the target is already
 * cleared.
 */
package tv.accedo.astro.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class LandingSearchFragment_ViewBinding implements Unbinder {
  private LandingSearchFragment target;

  public LandingSearchFragment_ViewBinding(LandingSearchFragment target, View source) {
    this.target = target;

    target.genreRecyclerView = Utils.findRequiredViewAsType(source, R.id.genre_list, "field 'genreRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LandingSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.genreRecyclerView = null;
  }
}
