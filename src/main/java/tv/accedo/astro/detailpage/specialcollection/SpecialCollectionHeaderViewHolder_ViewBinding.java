/*
 * Connects SpecialCollectionHeaderViewHolder's view fields to the widgets under a root view, and
 * disconnects them again. The constructor looks up each id with ButterKnife's findRequiredView
 * helpers, which throw when a view is missing or has the wrong class. unbind nulls every field. It
 * may run once per binding, and a second call throws IllegalStateException.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SpecialCollectionHeaderViewHolder_ViewBinding implements Unbinder {
  private SpecialCollectionHeaderViewHolder target;

  public SpecialCollectionHeaderViewHolder_ViewBinding(SpecialCollectionHeaderViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is only used to build the error message when the lookup fails.
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.hero_img, "field 'heroImage'", SimpleDraweeView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'description'", TextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerTextView'", TextView.class);
    target.availableTimeText = Utils.findRequiredViewAsType(source, R.id.available_time_text, "field 'availableTimeText'", CustomTextView.class);
    target.watchTrailer = Utils.findRequiredViewAsType(source, R.id.detail_watch_trailer, "field 'watchTrailer'", CustomTextView.class);
    // Bound as a plain View, so no class check is made for the trailer layout.
    target.trailerButtonLayout = Utils.findRequiredView(source, R.id.trailer_layout, "field 'trailerButtonLayout'");
    target.mTrailerLoadingBar = Utils.findRequiredViewAsType(source, R.id.trailer_loading_bar, "field 'mTrailerLoadingBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SpecialCollectionHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call hits the guard above.
    this.target = null;

    // Nulling the fields drops the holder's references to the widgets.
    target.heroImage = null;
    target.description = null;
    target.headerTextView = null;
    target.availableTimeText = null;
    target.watchTrailer = null;
    target.trailerButtonLayout = null;
    target.mTrailerLoadingBar = null;
  }
}
