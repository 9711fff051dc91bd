/*
 * Connects a SeeAllSearchResults screen to its layout. Each required view is found by id and
 * written into the screen's fields, and the back and close buttons get click listeners that call
 * the screen's backButton and closeButton methods. The two button views are kept here so unbind
 * can remove their listeners after nulling every bound field; unbind also drops the target
 * reference and throws if it is called twice.
 */
package tv.accedo.astro.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SeeAllSearchResults_ViewBinding implements Unbinder {
  private SeeAllSearchResults target;

  /**
   * Held only so unbind can detach the click listeners, whose anonymous classes keep a reference
   * to the target.
   */
  private View backButtonView;
  private View closeButtonView;

  public SeeAllSearchResults_ViewBinding(final SeeAllSearchResults target, View source) {
    this.target = target;

    target.programListView = Utils.findRequiredViewAsType(source, R.id.program_list, "field 'programListView'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView, "field 'title'", CustomTextView.class);
    View view;
    // A single lookup serves both the field and the click handler; castView then checks that the
    // view is an ImageView before it is stored.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageView.class);
    backButtonView = view;
    // The debouncing listener drops clicks that arrive before the previous click has been handled,
    // so a quick double tap calls backButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'closeButton'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    // The close button is debounced the same way, so a double tap calls closeButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeButton();
      }
    });
    target.noResultInCategory = Utils.findRequiredViewAsType(source, R.id.no_result_in_category, "field 'noResultInCategory'", CustomTextView.class);
    target.mLoadingBar = Utils.findRequiredView(source, R.id.loading_bar, "field 'mLoadingBar'");
    target.filterHeaderContainer = Utils.findRequiredViewAsType(source, R.id.filter_header_container, "field 'filterHeaderContainer'", LinearLayout.class);
    target.mFilterHeader = Utils.findRequiredViewAsType(source, R.id.filter_header, "field 'mFilterHeader'", LinearLayout.class);
    target.mFilterHeaderTxt = Utils.findRequiredViewAsType(source, R.id.filter_header_text, "field 'mFilterHeaderTxt'", CustomTextView.class);
    target.mFilterHeaderArrow = Utils.findRequiredViewAsType(source, R.id.filter_header_arrow, "field 'mFilterHeaderArrow'", ImageView.class);
    target.mFilterOptionsHolder = Utils.findRequiredViewAsType(source, R.id.filter_options_holder, "field 'mFilterOptionsHolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SeeAllSearchResults target = this.target;
    // The target is cleared on the first call, so a second unbind fails here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programListView = null;
    target.title = null;
    target.backButton = null;
    target.closeButton = null;
    target.noResultInCategory = null;
    target.mLoadingBar = null;
    target.filterHeaderContainer = null;
    target.mFilterHeader = null;
    target.mFilterHeaderTxt = null;
    target.mFilterHeaderArrow = null;
    target.mFilterOptionsHolder = null;

    // Removing the listeners breaks the link from the views back to the target through the
    // anonymous listeners.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
