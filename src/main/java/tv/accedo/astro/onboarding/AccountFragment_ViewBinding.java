/*
 * Binds AccountFragment's fields and click handlers to views in the inflated layout. The
 * constructor looks up each id in source, casts it to the field's declared type and stores it on
 * the target. For six clickable views it also keeps the view in a private field and attaches a
 * listener that forwards to a fragment method. unbind() reverses all of this exactly once, nulling
 * the fragment's fields and detaching every listener.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private AccountFragment target;

  /**
   * Each view* field keeps a clicked view so that unbind can remove its listener after the
   * target's own field is cleared.
   */
  private View viewLoginOrSignUp;

  private View viewEye;

  private View viewForgotPassword;

  private View viewFacebook;

  private View viewTermsAndConditions;

  private View viewSkip;

  /**
   * Every lookup is required: if an id is missing from source, or the view has another type, the
   * helper throws, so the layout and these ids must stay in step.
   */
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    // The string argument appears only in the exception message and names the field the lookup was
    // for.
    target.sdvBackground = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'sdvBackground'", SimpleDraweeView.class);
    target.ctvNext = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'ctvNext'", CustomTextView.class);
    target.ctvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'ctvTitle'", CustomTextView.class);
    target.cetEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'cetEmail'", CustomEditText.class);
    target.cetPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'cetPassword'", CustomEditText.class);
    // For views that are both a field and a click target, the view is fetched once, cast for the
    // field, kept for unbind, and then given a listener.
    view = Utils.findRequiredView(source, R.id.login_or_signup_button, "field 'ctvLoginOrSignUp' and method 'onLoginOrSignUpButton'");
    target.ctvLoginOrSignUp = Utils.castView(view, R.id.login_or_signup_button, "field 'ctvLoginOrSignUp'", CustomTextView.class);
    viewLoginOrSignUp = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap calls onLoginOrSignUpButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginOrSignUpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.iconEye, "field 'ivEye' and method 'onEyeButton'");
    target.ivEye = Utils.castView(view, R.id.iconEye, "field 'ivEye'", ImageView.class);
    viewEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEyeButton();
      }
    });
    target.ctvToggle = Utils.findRequiredViewAsType(source, R.id.toggle_text, "field 'ctvToggle'", CustomTextView.class);
    target.ivPassword = Utils.findRequiredViewAsType(source, R.id.iconPassword, "field 'ivPassword'", ImageView.class);
    target.ivEmail = Utils.findRequiredViewAsType(source, R.id.iconEmail, "field 'ivEmail'", ImageView.class);
    target.ctvEmailError = Utils.findRequiredViewAsType(source, R.id.email_error_text, "field 'ctvEmailError'", CustomTextView.class);
    target.ctvPasswordError = Utils.findRequiredViewAsType(source, R.id.password_error_text, "field 'ctvPasswordError'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.forgot_pwd, "field 'ctvForgotPassword' and method 'onForgotPwd'");
    target.ctvForgotPassword = Utils.castView(view, R.id.forgot_pwd, "field 'ctvForgotPassword'", CustomTextView.class);
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_with_facebook, "field 'ctvFacebook' and method 'continueWithFacebook'");
    target.ctvFacebook = Utils.castView(view, R.id.continue_with_facebook, "field 'ctvFacebook'", CustomTextView.class);
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueWithFacebook();
      }
    });
    // The progress view has no click handler, so it needs no view field.
    target.progressView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'progressView'", FullScreenProgressView.class);
    view = Utils.findRequiredView(source, R.id.termsAndConditions, "field 'cetTermsAndConditions' and method 'termsAndConditionsClick'");
    target.cetTermsAndConditions = Utils.castView(view, R.id.termsAndConditions, "field 'cetTermsAndConditions'", CustomTextView.class);
    viewTermsAndConditions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.termsAndConditionsClick();
      }
    });
    target.rlTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.tnc_layout, "field 'rlTermsAndConditions'", RelativeLayout.class);
    // The skip area is only a click target and has no field on the fragment, so only viewSkip
    // keeps a reference to it.
    view = Utils.findRequiredView(source, R.id.rl_skip, "method 'onSkip'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip();
      }
    });
  }

  /**
   * Must run at most once; it is meant to be called when the fragment's view is torn down so the
   * fragment does not keep views alive.
   */
  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a reentrant or repeated call hits the check above.
    this.target = null;

    target.sdvBackground = null;
    target.ctvNext = null;
    target.ctvTitle = null;
    target.cetEmail = null;
    target.cetPassword = null;
    target.ctvLoginOrSignUp = null;
    target.ivEye = null;
    target.ctvToggle = null;
    target.ivPassword = null;
    target.ivEmail = null;
    target.ctvEmailError = null;
    target.ctvPasswordError = null;
    target.ctvForgotPassword = null;
    target.ctvFacebook = null;
    target.progressView = null;
    target.cetTermsAndConditions = null;
    target.rlTermsAndConditions = null;

    // Listeners are removed so the views no longer hold the anonymous classes, which capture the
    // fragment.
    viewLoginOrSignUp.setOnClickListener(null);
    viewLoginOrSignUp = null;
    viewEye.setOnClickListener(null);
    viewEye = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
    viewTermsAndConditions.setOnClickListener(null);
    viewTermsAndConditions = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
  }
}
