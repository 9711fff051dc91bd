/*
 * Binds the home list and loading bar by id on construction and nulls them on unbind. A missing or
 * mistyped view fails the lookup, and unbinding twice throws because the first call clears the
 * target.
 */
package tv.accedo.astro.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.homeItems = Utils.findRequiredViewAsType(source, R.id.home_items, "field 'homeItems'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeItems = null;
    target.loadingBar = null;
  }
}
