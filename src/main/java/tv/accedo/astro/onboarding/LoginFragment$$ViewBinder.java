/*
 * Connects LoginFragment's view fields and click handlers to the views of an inflated layout, and
 * clears those fields again. bind runs one lookup after another on the Finder: it finds each
 * required view by id, casts it to the field's declared type, stores it on the target, and for
 * handler ids attaches a DebouncingOnClickListener that calls the matching fragment method. unbind
 * reverses only the field assignments, so it is meant to follow a bind on the same target.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;

/**
 * T is bounded by LoginFragment so this class can write the fragment's package-private fields and
 * call its handler methods directly.
 */
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent from source, so
    // every field set here is non-null once bind returns. The quoted text names the field and
    // method in that failure message.
    view = finder.findRequiredView(source, R.id.email, "field 'emailField'");
    target.emailField = finder.castView(view, R.id.email, "field 'emailField'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordField'");
    target.passwordField = finder.castView(view, R.id.password, "field 'passwordField'");
    view = finder.findRequiredView(source, R.id.forgot_pwd, "field 'forgotPwd' and method 'onForgotPwd'");
    target.forgotPwd = finder.castView(view, R.id.forgot_pwd, "field 'forgotPwd'");
    // The debouncing listener lets a rapid double tap reach onForgotPwd only once. The call goes
    // to the target captured when bind ran.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPwd();
      }
    });
    view = finder.findRequiredView(source, R.id.login_with_email, "field 'loginButton' and method 'onLogin'");
    target.loginButton = finder.castView(view, R.id.login_with_email, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.create_accuont, "field 'createAccount' and method 'onCreateAccountButton'");
    target.createAccount = finder.castView(view, R.id.create_accuont, "field 'createAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountButton();
      }
    });
    view = finder.findRequiredView(source, R.id.iconPassword, "field 'iconPassword'");
    target.iconPassword = finder.castView(view, R.id.iconPassword, "field 'iconPassword'");
    view = finder.findRequiredView(source, R.id.iconEmail, "field 'iconEmail'");
    target.iconEmail = finder.castView(view, R.id.iconEmail, "field 'iconEmail'");
    view = finder.findRequiredView(source, R.id.email_error_text, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.email_error_text, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.password_error_text, "field 'passwordError'");
    target.passwordError = finder.castView(view, R.id.password_error_text, "field 'passwordError'");
    view = finder.findRequiredView(source, R.id.topArea, "field 'loginWithFbArea'");
    target.loginWithFbArea = finder.castView(view, R.id.topArea, "field 'loginWithFbArea'");
    // emailLine, pwdLine and backButton are declared as plain View, so they are stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.email_line, "field 'emailLine'");
    target.emailLine = view;
    view = finder.findRequiredView(source, R.id.pwd_line, "field 'pwdLine'");
    target.pwdLine = view;
    view = finder.findRequiredView(source, R.id.iconEye, "field 'iconEye' and method 'showHidePassword'");
    target.iconEye = finder.castView(view, R.id.iconEye, "field 'iconEye'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHidePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backButton' and method 'onCloseButton'");
    target.backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
    // skip_btn and fb_login get only a click handler and no field, so unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.skip_btn, "method 'onSkipButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButton();
      }
    });
    view = finder.findRequiredView(source, R.id.fb_login, "method 'onFbLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbLogin();
      }
    });
  }

  /**
   * Nulls the same fourteen fields that bind assigns. The click listeners stay attached to their
   * views, and the views are not touched.
   */
  @Override
  public void unbind(T target) {
    target.emailField = null;
    target.passwordField = null;
    target.forgotPwd = null;
    target.loginButton = null;
    target.createAccount = null;
    target.iconPassword = null;
    target.iconEmail = null;
    target.emailError = null;
    target.passwordError = null;
    target.loginWithFbArea = null;
    target.emailLine = null;
    target.pwdLine = null;
    target.iconEye = null;
    target.backButton = null;
  }
}
