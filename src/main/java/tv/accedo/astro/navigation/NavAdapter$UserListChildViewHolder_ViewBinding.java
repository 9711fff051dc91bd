/*
 * Connects a UserListChildViewHolder to its row view. The constructor looks up the title, season,
 * watched label and progress bar by id and assigns them to the holder. unbind sets those same four
 * fields back to null.
 */
package tv.accedo.astro.navigation;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.SimpleProgressView;

public class NavAdapter$UserListChildViewHolder_ViewBinding implements Unbinder {
  private NavAdapter.UserListChildViewHolder target;

  public NavAdapter$UserListChildViewHolder_ViewBinding(NavAdapter.UserListChildViewHolder target,
      View source) {
    // The holder is kept so unbind can later clear the fields it filled.
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.menu_row_title, "field 'title'", TextView.class);
    target.season = Utils.findRequiredViewAsType(source, R.id.menu_row_season, "field 'season'", TextView.class);
    target.labelWatched = Utils.findRequiredViewAsType(source, R.id.labelWatched, "field 'labelWatched'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", SimpleProgressView.class);
  }

  @Override
  public void unbind() {
    NavAdapter.UserListChildViewHolder target = this.target;
    // A second call to unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.season = null;
    target.labelWatched = null;
    target.progressBar = null;
  }
}
