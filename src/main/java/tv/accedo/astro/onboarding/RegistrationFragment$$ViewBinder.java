/*
 * Connects the registration screen's layout to RegistrationFragment. bind looks up each required
 * view by id in source, casts it into the matching field of target, and attaches debounced click
 * listeners that call the fragment's handler methods. unbind later clears only the view fields
 * that bind filled.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import com.tribe.mytribe.R;

public class RegistrationFragment$$ViewBinder<T extends tv.accedo.astro.onboarding.RegistrationFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.userName, "field 'name'");
    target.name = finder.castView(view, R.id.userName, "field 'name'");
    // One view serves both as the continueWithEmail field and as the button whose click runs the
    // continueWithEmail method, so the listener is attached to the same view that was just cast.
    view = finder.findRequiredView(source, R.id.continue_with_email, "field 'continueWithEmail' and method 'continueWithEmail'");
    target.continueWithEmail = finder.castView(view, R.id.continue_with_email, "field 'continueWithEmail'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // runs continueWithEmail only once and does not start two request chains.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.continueWithEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.email_error_text, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.email_error_text, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.name_error_text, "field 'nameError'");
    target.nameError = finder.castView(view, R.id.name_error_text, "field 'nameError'");
    view = finder.findRequiredView(source, R.id.password_error_text, "field 'passwordError'");
    target.passwordError = finder.castView(view, R.id.password_error_text, "field 'passwordError'");
    // The terms link is bound both as a field, which the fragment underlines, and as a click that
    // opens the terms dialog.
    view = finder.findRequiredView(source, R.id.termsAndConditions, "field 'termsAndCond' and method 'termsAndConditionsClick'");
    target.termsAndCond = finder.castView(view, R.id.termsAndConditions, "field 'termsAndCond'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.termsAndConditionsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_or, "field 'textOr'");
    target.textOr = finder.castView(view, R.id.text_or, "field 'textOr'");
    view = finder.findRequiredView(source, R.id.header_textView, "field 'headerTextView'");
    target.headerTextView = finder.castView(view, R.id.header_textView, "field 'headerTextView'");
    view = finder.findRequiredView(source, R.id.iconPassword, "field 'iconPassword'");
    target.iconPassword = finder.castView(view, R.id.iconPassword, "field 'iconPassword'");
    view = finder.findRequiredView(source, R.id.iconEmail, "field 'iconEmail'");
    target.iconEmail = finder.castView(view, R.id.iconEmail, "field 'iconEmail'");
    view = finder.findRequiredView(source, R.id.iconName, "field 'iconName'");
    target.iconName = finder.castView(view, R.id.iconName, "field 'iconName'");
    // The eye icon is both a field, whose visibility and enabled state follow the password length,
    // and the click target that toggles password masking.
    view = finder.findRequiredView(source, R.id.iconEye, "field 'iconEye' and method 'showHidePassword'");
    target.iconEye = finder.castView(view, R.id.iconEye, "field 'iconEye'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showHidePassword();
        }
      });
    view = finder.findRequiredView(source, R.id.topArea, "field 'loginWithFbArea'");
    target.loginWithFbArea = finder.castView(view, R.id.topArea, "field 'loginWithFbArea'");
    view = finder.findRequiredView(source, R.id.mainScroll, "field 'mainScroll'");
    target.mainScroll = finder.castView(view, R.id.mainScroll, "field 'mainScroll'");
    // The three underline views are plain View fields, so they are assigned directly without
    // castView.
    view = finder.findRequiredView(source, R.id.name_line, "field 'nameLine'");
    target.nameLine = view;
    view = finder.findRequiredView(source, R.id.email_line, "field 'emailLine'");
    target.emailLine = view;
    view = finder.findRequiredView(source, R.id.password_line, "field 'passwordLine'");
    target.passwordLine = view;
    // Back, close and Facebook buttons are bound only as click targets, with no field, which is
    // why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'backButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.backButton();
        }
      });
    view = finder.findRequiredView(source, R.id.close_btn, "method 'closeRegistration'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeRegistration();
        }
      });
    view = finder.findRequiredView(source, R.id.continue_with_facebook, "method 'continueWithFacebook'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.continueWithFacebook();
        }
      });
  }

  /**
   * Nulls the nineteen view fields that bind assigned, so the fragment stops referring to the
   * views of a destroyed layout. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.email = null;
    target.password = null;
    target.name = null;
    target.continueWithEmail = null;
    target.emailError = null;
    target.nameError = null;
    target.passwordError = null;
    target.termsAndCond = null;
    target.textOr = null;
    target.headerTextView = null;
    target.iconPassword = null;
    target.iconEmail = null;
    target.iconName = null;
    target.iconEye = null;
    target.loginWithFbArea = null;
    target.mainScroll = null;
    target.nameLine = null;
    target.emailLine = null;
    target.passwordLine = null;
  }
}
