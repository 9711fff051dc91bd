/*
 * Looks up CatalogErrorFragment's five views by id in the given root view and stores them in its
 * fields. unbind nulls them all again, and only once.
 */
package tv.accedo.astro.catalogerror;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class CatalogErrorFragment_ViewBinding implements Unbinder {
  private CatalogErrorFragment target;

  public CatalogErrorFragment_ViewBinding(CatalogErrorFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view has a
    // different type, and the quoted field name appears in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'mTitle'", CustomTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.error_subtitle, "field 'mSubTitle'", CustomTextView.class);
    target.mLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'mLoadingIndicator'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'recyclerView'", RecyclerView.class);
    target.programsLayout = Utils.findRequiredViewAsType(source, R.id.programs_layout, "field 'programsLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CatalogErrorFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mLoadingIndicator = null;
    target.recyclerView = null;
    target.programsLayout = null;
  }
}
