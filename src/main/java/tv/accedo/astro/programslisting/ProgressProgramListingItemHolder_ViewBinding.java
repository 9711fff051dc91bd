/*
 * Looks up ProgressProgramListingItemHolder's six extra views by id after the parent binding has
 * bound its own. Each lookup is required, so a layout missing any of these ids fails with an
 * exception naming the field. unbind clears these fields and then the parent's.
 */
package tv.accedo.astro.programslisting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;

public class ProgressProgramListingItemHolder_ViewBinding extends ProgramListingItemHolder_ViewBinding {
  private ProgressProgramListingItemHolder target;

  public ProgressProgramListingItemHolder_ViewBinding(ProgressProgramListingItemHolder target, View source) {
    super(target, source);

    this.target = target;

    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", SimpleProgressView.class);
    target.yearView = Utils.findRequiredViewAsType(source, R.id.item_year, "field 'yearView'", TextView.class);
    target.languageView = Utils.findRequiredViewAsType(source, R.id.item_language, "field 'languageView'", TextView.class);
    target.selectionOverlay = Utils.findRequiredView(source, R.id.selectionOverlay, "field 'selectionOverlay'");
    target.labelWatched = Utils.findRequiredViewAsType(source, R.id.labelWatched, "field 'labelWatched'", CustomTextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProgressProgramListingItemHolder target = this.target;
    // target is nulled first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.yearView = null;
    target.languageView = null;
    target.selectionOverlay = null;
    target.labelWatched = null;
    target.menu = null;

    // Subclass fields are cleared before the parent clears its own.
    super.unbind();
  }
}
