/*
 * Connects the fragment's four annotated view fields to views found by id in the inflated layout,
 * and clears them again on unbind.
 */
package tv.accedo.astro.detailpage.program;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class SocialSharingFragment_ViewBinding implements Unbinder {
  private SocialSharingFragment target;

  public SocialSharingFragment_ViewBinding(SocialSharingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or of the wrong type, so the layout must
    // contain all four ids.
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", CustomTextView.class);
    target.btnSuggestion = Utils.findRequiredViewAsType(source, R.id.btn_suggestion, "field 'btnSuggestion'", CustomTextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.sharing_checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    target.dontShowLayout = Utils.findRequiredViewAsType(source, R.id.sharing_dontshow_layout, "field 'dontShowLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SocialSharingFragment target = this.target;
    // A second unbind fails here because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnShare = null;
    target.btnSuggestion = null;
    target.checkbox = null;
    target.dontShowLayout = null;
  }
}
