/*
 * Connects AbstractBandView's annotated fields to views found in the inflated layout and clears
 * them on unbind. ButterKnife.bind finds this class by the target class name plus _ViewBinding.
 */
package tv.accedo.astro.common.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class AbstractBandView_ViewBinding implements Unbinder {
  private AbstractBandView target;

  public AbstractBandView_ViewBinding(AbstractBandView target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing or holds another view type. The optional
    // lookup for band_viewAll leaves the field null instead.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.band_title, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.band_items, "field 'recyclerView'", RecyclerView.class);
    target.viewAllView = Utils.findOptionalViewAsType(source, R.id.band_viewAll, "field 'viewAllView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AbstractBandView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;
    target.viewAllView = null;
  }
}
