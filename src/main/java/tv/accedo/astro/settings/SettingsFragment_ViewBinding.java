/*
 * Binds SettingsFragment's views from an inflated root: finds the recycler view and Facebook
 * button by id, stores them in the fragment's fields, and sends button clicks to
 * onFbButtonClicked; unbind undoes all of it.
 */
package tv.accedo.astro.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View unLinkFbView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    target.mSettingsRecyclerView = Utils.findRequiredViewAsType(source, R.id.settings_recyclerview, "field 'mSettingsRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.connect_with_facebook, "field 'unLinkFbButton' and method 'onFbButtonClicked'");
    target.unLinkFbButton = Utils.castView(view, R.id.connect_with_facebook, "field 'unLinkFbButton'", CustomTextView.class);
    unLinkFbView = view;
    // DebouncingOnClickListener ignores clicks in quick succession, so a double tap starts only
    // one Facebook flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSettingsRecyclerView = null;
    target.unLinkFbButton = null;

    // Clearing the listener drops its reference to the fragment.
    unLinkFbView.setOnClickListener(null);
    unLinkFbView = null;

  }
}
