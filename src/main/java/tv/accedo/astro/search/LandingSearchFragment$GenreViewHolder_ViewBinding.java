/*
 * Connects a genre row holder to the views it drives: the constructor finds the required title
 * text and image inside the given row view and stores them on the holder. Unbind drops both fields
 * and its own target reference, so a second unbind throws instead of clearing again.
 */
package tv.accedo.astro.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class LandingSearchFragment$GenreViewHolder_ViewBinding implements Unbinder {
  private LandingSearchFragment.GenreViewHolder target;

  public LandingSearchFragment$GenreViewHolder_ViewBinding(LandingSearchFragment.GenreViewHolder target,
      View source) {
    this.target = target;

    target.genreType = Utils.findRequiredViewAsType(source, R.id.genre_type, "field 'genreType'", CustomTextView.class);
    target.genreIcon = Utils.findRequiredViewAsType(source, R.id.genre_image, "field 'genreIcon'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    LandingSearchFragment.GenreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.genreType = null;
    target.genreIcon = null;
  }
}
