/*
 * Connects ForgotPasswordFragment to its inflated layout. The constructor finds each view by id
 * and stores it in the fragment's fields. Clicks on reset, skip and back call onResetPwd,
 * onSkipButton and onCloseButton. Those three views are also kept here so unbind can detach their
 * listeners. unbind nulls the fragment's fields and may run only once.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View resetPwdView;

  private View skipBtnView;

  private View backBtnView;

  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming the field when the id is missing or the view
    // has another type, so the layout and these fields must match.
    target.emailField = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailField'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.reset_pwd, "field 'loginButton' and method 'onResetPwd'");
    target.loginButton = Utils.castView(view, R.id.reset_pwd, "field 'loginButton'", CustomTextView.class);
    resetPwdView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the first is handled,
    // so a quick double tap on reset runs onResetPwd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetPwd();
      }
    });
    target.emailLine = Utils.findRequiredView(source, R.id.email_line, "field 'emailLine'");
    view = Utils.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onSkipButton'");
    target.skipBtn = view;
    skipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onCloseButton'");
    target.backBtn = view;
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButton();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.mainScroll, "field 'scrollView'", ScrollView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'progressView'", FullScreenProgressView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // target is nulled right after this check, which is how a second unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.loginButton = null;
    target.emailLine = null;
    target.skipBtn = null;
    target.backBtn = null;
    target.scrollView = null;
    target.progressView = null;
    target.emptyView = null;

    // Removing the listeners leaves the views with no callbacks that reach the fragment.
    resetPwdView.setOnClickListener(null);
    resetPwdView = null;
    skipBtnView.setOnClickListener(null);
    skipBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
