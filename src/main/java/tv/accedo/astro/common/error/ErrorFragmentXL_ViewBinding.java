/*
 * Wires the views of an ErrorFragmentXL layout into the fragment's fields and routes taps on three
 * buttons to its tryAgain, createAccount and close methods. The constructor looks up each view by
 * id in the source view and fails if a required view is absent or of the wrong type. It keeps a
 * reference to each clicked view so unbind() can later detach that view's listener. unbind() may
 * run once: it nulls the target fields, removes the listeners and drops the stored views.
 */
package tv.accedo.astro.common.error;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;

public class ErrorFragmentXL_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value marks the binding as already released.
   */
  private ErrorFragmentXL target;

  /**
   * Held apart from target.tryButton because unbind() nulls the target field before it removes
   * this listener.
   */
  private View viewTryButton;

  private View viewCreateAccountButton;

  private View viewCloseButton;

  public ErrorFragmentXL_ViewBinding(final ErrorFragmentXL target, View source) {
    this.target = target;

    View view;
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.error_img, "field 'bannerImage'", SimpleDraweeView.class);
    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitle'", CustomTextView.class);
    target.errorDesc = Utils.findRequiredViewAsType(source, R.id.error_desc, "field 'errorDesc'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.try_button, "field 'tryButton' and method 'tryAgain'");
    target.tryButton = Utils.castView(view, R.id.try_button, "field 'tryButton'", CustomTextView.class);
    viewTryButton = view;
    // The debouncing listener filters out rapid repeated taps, so a quick double tap does not call
    // tryAgain twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tryAgain();
      }
    });
    target.createAccountTxt = Utils.findRequiredViewAsType(source, R.id.create_account_txt, "field 'createAccountTxt'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'createAccount'");
    target.createAccountButton = Utils.castView(view, R.id.create_account_button, "field 'createAccountButton'", CustomTextView.class);
    viewCreateAccountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createAccount();
      }
    });
    target.progressView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'progressView'", FullScreenProgressView.class);
    // close_btn_qr has no field on the target, so this reference is the only way unbind() can reach
    // it to remove its listener.
    view = Utils.findRequiredView(source, R.id.close_btn_qr, "method 'close'");
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ErrorFragmentXL target = this.target;
    // A second unbind throws here instead of reaching the already-nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerImage = null;
    target.errorTitle = null;
    target.errorDesc = null;
    target.tryButton = null;
    target.createAccountTxt = null;
    target.createAccountButton = null;
    target.progressView = null;

    // The anonymous listeners capture target, so each listener is removed to stop the views from
    // keeping the fragment reachable.
    viewTryButton.setOnClickListener(null);
    viewTryButton = null;
    viewCreateAccountButton.setOnClickListener(null);
    viewCreateAccountButton = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
  }
}
