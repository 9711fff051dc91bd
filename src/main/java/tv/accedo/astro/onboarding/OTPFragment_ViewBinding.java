/*
 * Binds OTPFragment's view fields from an inflated root by id, each lookup required and
 * type-checked. Clicks on submit, resend and backButton go through debouncing listeners to
 * submitOTP, resendOTP and backButton. unbind reverses all of this, and a second unbind throws
 * IllegalStateException.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;

public class OTPFragment_ViewBinding implements Unbinder {
  private OTPFragment target;

  /**
   * The three click targets are kept so unbind can detach their listeners.
   */
  private View submitView;

  private View resendView;

  private View backButtonView;

  /**
   * source must contain every id used here, since the required lookups fail on a missing view. The
   * local variable view is reused for each clickable id: it is found once, cast to its field type,
   * stored, and given its listener.
   */
  public OTPFragment_ViewBinding(final OTPFragment target, View source) {
    this.target = target;

    View view;
    target.pin1 = Utils.findRequiredViewAsType(source, R.id.pin1, "field 'pin1'", CustomEditText.class);
    target.pin2 = Utils.findRequiredViewAsType(source, R.id.pin2, "field 'pin2'", CustomEditText.class);
    target.pin3 = Utils.findRequiredViewAsType(source, R.id.pin3, "field 'pin3'", CustomEditText.class);
    target.pin4 = Utils.findRequiredViewAsType(source, R.id.pin4, "field 'pin4'", CustomEditText.class);
    target.hidden = Utils.findRequiredViewAsType(source, R.id.hidden, "field 'hidden'", CustomEditText.class);
    target.phNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phNumber'", CustomTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView, "field 'title'", CustomTextView.class);
    // submit is both a field and a click target, so it is looked up once and then cast, rather
    // than looked up twice.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submitButton' and method 'submitOTP'");
    target.submitButton = Utils.castView(view, R.id.submit, "field 'submitButton'", CustomTextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitOTP();
      }
    });
    view = Utils.findRequiredView(source, R.id.resend, "field 'resendCode' and method 'resendOTP'");
    target.resendCode = Utils.castView(view, R.id.resend, "field 'resendCode'", CustomTextView.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resendOTP();
      }
    });
    target.sendingSMS = Utils.findRequiredViewAsType(source, R.id.sending_sms, "field 'sendingSMS'", CustomTextView.class);
    // The line views stay plain View because only their alpha is changed.
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
    target.line4 = Utils.findRequiredView(source, R.id.line4, "field 'line4'");
    target.progressView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'progressView'", FullScreenProgressView.class);
    // backButton has a click method but no field, so only its listener and stored view are kept.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backButton'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButton();
      }
    });
  }

  /**
   * target is cleared before the fields, so a repeated call fails at the guard instead of clearing
   * an already released fragment.
   */
  @Override
  public void unbind() {
    OTPFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pin1 = null;
    target.pin2 = null;
    target.pin3 = null;
    target.pin4 = null;
    target.hidden = null;
    target.phNumber = null;
    target.title = null;
    target.submitButton = null;
    target.resendCode = null;
    target.sendingSMS = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
    target.line4 = null;
    target.progressView = null;

    submitView.setOnClickListener(null);
    submitView = null;
    resendView.setOnClickListener(null);
    resendView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
