/*
 * Connects GenreSearchFragment's annotated view fields and click methods to views inside a root
 * view, and undoes that on unbind. The constructor looks up each required view by id, failing if a
 * view is missing or of the wrong type, and attaches click listeners that call backButton() and
 * closeButton(). unbind() clears the fields and listeners and may run only once.
 */
package tv.accedo.astro.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class GenreSearchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private GenreSearchFragment target;

  /**
   * Kept so unbind can detach the back button's listener.
   */
  private View backButtonView;

  private View closeButtonView;

  public GenreSearchFragment_ViewBinding(final GenreSearchFragment target, View source) {
    this.target = target;

    View view;
    target.noResultHeader = Utils.findRequiredViewAsType(source, R.id.no_result_header, "field 'noResultHeader'", ViewGroup.class);
    target.actionLabel = Utils.findRequiredViewAsType(source, R.id.action_label, "field 'actionLabel'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageView.class);
    backButtonView = view;
    // The debouncing listener drops a click that comes before the previous one is re-enabled, so
    // quick repeated taps call backButton() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'closeButton'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeButton();
      }
    });
    target.programListView = Utils.findRequiredViewAsType(source, R.id.program_list, "field 'programListView'", RecyclerView.class);
    target.mLoadingBar = Utils.findRequiredView(source, R.id.loading_bar, "field 'mLoadingBar'");
  }

  @Override
  public void unbind() {
    GenreSearchFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noResultHeader = null;
    target.actionLabel = null;
    target.backButton = null;
    target.closeButton = null;
    target.programListView = null;
    target.mLoadingBar = null;

    // Removing the listeners drops their reference to the fragment held through target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
