/*
 * Looks up the name label, right-arrow and progress bar of a single-line settings row by id and
 * stores them in the holder's fields, then nulls them all on unbind. Each lookup is required, so a
 * layout lacking one of these ids fails when the holder is built.
 */
package tv.accedo.astro.common.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class SettingsAdapter$SingleLineViewHolder_ViewBinding implements Unbinder {
  private SettingsAdapter.SingleLineViewHolder target;

  public SettingsAdapter$SingleLineViewHolder_ViewBinding(SettingsAdapter.SingleLineViewHolder target,
      View source) {
    this.target = target;

    target.mOptionName = Utils.findRequiredViewAsType(source, R.id.settings_option_name, "field 'mOptionName'", TextView.class);
    target.mRightArrow = Utils.findRequiredView(source, R.id.right_arrow, "field 'mRightArrow'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.SingleLineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a repeated unbind throw through the check above.
    this.target = null;

    target.mOptionName = null;
    target.mRightArrow = null;
    target.progressBar = null;
  }
}
