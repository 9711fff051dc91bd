/*
 * Wires the four views of a double-line settings row into its holder's fields when constructed,
 * and clears them all again on unbind. The constructor looks up each view by id in the given
 * source view. Every lookup is required, so a layout missing one of these ids fails as soon as the
 * holder is built, and the quoted field name appears in the error. Only the right-arrow is kept as
 * a plain View; the others are stored with their concrete widget types.
 */
package tv.accedo.astro.common.adapter;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SettingsAdapter$DoubleLineViewHolder_ViewBinding implements Unbinder {
  private SettingsAdapter.DoubleLineViewHolder target;

  public SettingsAdapter$DoubleLineViewHolder_ViewBinding(SettingsAdapter.DoubleLineViewHolder target,
      View source) {
    this.target = target;

    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", ProgressBar.class);
    target.mOptionName = Utils.findRequiredViewAsType(source, R.id.settings_option_name, "field 'mOptionName'", CustomTextView.class);
    target.mOptionValue = Utils.findRequiredViewAsType(source, R.id.settings_option_value, "field 'mOptionValue'", CustomTextView.class);
    target.mRightArrow = Utils.findRequiredView(source, R.id.right_arrow, "field 'mRightArrow'");
  }

  @Override
  public void unbind() {
    SettingsAdapter.DoubleLineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second unbind hits the null check and
    // throws instead of silently running again.
    this.target = null;

    target.progressView = null;
    target.mOptionName = null;
    target.mOptionValue = null;
    target.mRightArrow = null;
  }
}
