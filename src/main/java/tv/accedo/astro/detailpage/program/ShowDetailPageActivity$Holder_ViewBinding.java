/*
 * Binds the three view fields of a ShowDetailPageActivity.Holder to views looked up by id under a
 * source view, and clears them again on unbind. The constructor fills the fields at once, and each
 * lookup fails with an exception if its id is missing or the view has the wrong type. Unbind nulls
 * the stored target first, so it works only once.
 */
package tv.accedo.astro.detailpage.program;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.YouTubeSuggestedListBandView;

public class ShowDetailPageActivity$Holder_ViewBinding implements Unbinder {
  private ShowDetailPageActivity.Holder target;

  public ShowDetailPageActivity$Holder_ViewBinding(ShowDetailPageActivity.Holder target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.tvshow_expandable_listview, "field 'listView'", ExpandableListView.class);
    target.suggestedList = Utils.findRequiredViewAsType(source, R.id.suggested, "field 'suggestedList'", SuggestedListBandView.class);
    target.youtubeSuggestedList = Utils.findRequiredViewAsType(source, R.id.youtube_suggested, "field 'youtubeSuggestedList'", YouTubeSuggestedListBandView.class);
  }

  @Override
  public void unbind() {
    ShowDetailPageActivity.Holder target = this.target;
    // A second unbind finds the target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.suggestedList = null;
    target.youtubeSuggestedList = null;
  }
}
