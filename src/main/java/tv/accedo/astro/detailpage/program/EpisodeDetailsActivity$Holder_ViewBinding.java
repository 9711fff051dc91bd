/*
 * Attaches the episode header and suggested-list views to a Holder from a root view, and detaches
 * them again. The constructor finds each view by id and checks its type, failing if either is
 * missing. unbind works once, and a second call throws.
 */
package tv.accedo.astro.detailpage.program;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.header.EpisodeHeader;

public class EpisodeDetailsActivity$Holder_ViewBinding implements Unbinder {
  private EpisodeDetailsActivity.Holder target;

  public EpisodeDetailsActivity$Holder_ViewBinding(EpisodeDetailsActivity.Holder target, View source) {
    this.target = target;

    target.mCustomHeaderView = Utils.findRequiredViewAsType(source, R.id.custom_header_view, "field 'mCustomHeaderView'", EpisodeHeader.class);
    target.suggestedList = Utils.findRequiredViewAsType(source, R.id.suggested, "field 'suggestedList'", SuggestedListBandView.class);
  }

  @Override
  public void unbind() {
    EpisodeDetailsActivity.Holder target = this.target;
    // Clearing target first makes any repeated unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomHeaderView = null;
    target.suggestedList = null;
  }
}
