/*
 * Binds the tablet holder's scroll view from a given root view and releases it on unbind.
 */
package tv.accedo.astro.detailpage.program;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

@SuppressWarnings("UnusedParameters")
public class MovieDetailsActivity$HolderTablet_ViewBinding implements Unbinder {
  private MovieDetailsActivity.HolderTablet target;

  public MovieDetailsActivity$HolderTablet_ViewBinding(MovieDetailsActivity.HolderTablet target, View source) {
    this.target = target;

    // Throws during construction if the root has no R.id.movie_scrollview or that view is not a
    // LockableScrollView.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.movie_scrollview, "field 'scrollView'", LockableScrollView.class);
  }

  @Override
  public void unbind() {
    MovieDetailsActivity.HolderTablet target = this.target;
    // Nulling target below makes a second unbind call throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scrollView = null;

    this.target = null;
  }
}
