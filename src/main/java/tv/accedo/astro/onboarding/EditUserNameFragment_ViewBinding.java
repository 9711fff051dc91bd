/*
 * A ButterKnife view binder for EditUserNameFragment. The constructor assigns the name field, Save
 * button, underline, error text, title and empty view. It wires debouncing click listeners from
 * Save to OnSaveButtonClick() and from the Skip text to onSkipButtonClick(). unbind() clears those
 * fields and both listeners, and rejects a second call.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;

public class EditUserNameFragment_ViewBinding implements Unbinder {
  private EditUserNameFragment target;

  private View viewBtnSave;

  /**
   * The Skip text has no fragment field, so only this reference lets unbind() remove its listener.
   */
  private View viewTxtSkip;

  /**
   * Each lookup throws through Utils if the id is missing or the view has the wrong type, leaving
   * the remaining fields unset.
   */
  public EditUserNameFragment_ViewBinding(final EditUserNameFragment target, View source) {
    this.target = target;

    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_Name, "field 'etUserName'", CustomEditText.class);
    // Save is a field and a click target at once. It is found as a View, cast for btnSave, and
    // that View takes the debouncing listener.
    view = Utils.findRequiredView(source, R.id.btn_Save, "field 'btnSave' and method 'OnSaveButtonClick'");
    target.btnSave = Utils.castView(view, R.id.btn_Save, "field 'btnSave'", CustomTextView.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSaveButtonClick();
      }
    });
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.txtNameError = Utils.findRequiredViewAsType(source, R.id.txt_Error, "field 'txtNameError'", CustomTextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", CustomTextView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.txt_Skip, "method 'onSkipButtonClick'");
    viewTxtSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditUserNameFragment target = this.target;
    // Reading and clearing target first makes a repeated unbind() fail with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.btnSave = null;
    target.line = null;
    target.txtNameError = null;
    target.txtTitle = null;
    target.emptyView = null;

    // The listeners are detached through the stored views, since the fragment's fields were
    // already nulled above.
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewTxtSkip.setOnClickListener(null);
    viewTxtSkip = null;
  }
}
