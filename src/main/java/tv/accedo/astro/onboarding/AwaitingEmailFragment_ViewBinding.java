/*
 * Binds AwaitingEmailFragment's six text views and three click handlers to the inflated layout.
 * The constructor looks up each required id, casts it and stores it on the fragment. For clickable
 * views it keeps the view and attaches a debouncing listener that forwards to the fragment.
 * unbind() may run only once; it nulls the fragment's fields and removes every listener.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class AwaitingEmailFragment_ViewBinding implements Unbinder {
  private AwaitingEmailFragment target;

  private View viewResendEmail;

  private View viewWrongEmail;

  private View viewContinue;

  public AwaitingEmailFragment_ViewBinding(final AwaitingEmailFragment target, View source) {
    this.target = target;

    View view;
    // The resend view is both a field and a click target; the clicked view is passed on to
    // onClickResend.
    view = Utils.findRequiredView(source, R.id.resend_email, "field 'resendEmail' and method 'onClickResend'");
    target.resendEmail = Utils.castView(view, R.id.resend_email, "field 'resendEmail'", CustomTextView.class);
    viewResendEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickResend(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wrongEmail, "field 'wrongEmail' and method 'onClickWrongEmail'");
    target.wrongEmail = Utils.castView(view, R.id.wrongEmail, "field 'wrongEmail'", CustomTextView.class);
    viewWrongEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWrongEmail();
      }
    });
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", CustomTextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", CustomTextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", CustomTextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", CustomTextView.class);
    // The continue button (the id is spelled contiue) is bound only for clicks and has no field on
    // the fragment, so viewContinue is its only reference here.
    view = Utils.findRequiredView(source, R.id.contiue, "method 'onClickContinue'");
    viewContinue = view;
    // The debouncing listener ignores repeat taps until the main thread has handled the current
    // one, so a double tap does not send two portal requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContinue();
      }
    });
  }

  @Override
  public void unbind() {
    AwaitingEmailFragment target = this.target;
    // A second unbind throws rather than nulling things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resendEmail = null;
    target.wrongEmail = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.email = null;

    // The listeners are removed so the views no longer reference the fragment through the
    // anonymous classes.
    viewResendEmail.setOnClickListener(null);
    viewResendEmail = null;
    viewWrongEmail.setOnClickListener(null);
    viewWrongEmail = null;
    viewContinue.setOnClickListener(null);
    viewContinue = null;
  }
}
