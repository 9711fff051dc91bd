/*
 * ButterKnife binding for LoginOverlayFragment: the constructor finds the title and sign-up views,
 * assigns them to the fragment and routes sign-up clicks to signUpBtnOnclick through a debouncing
 * listener that drops rapid repeat clicks. Unbind nulls the fields, detaches the listener and
 * throws if called twice.
 */
package tv.accedo.astro.concurrency;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class LoginOverlayFragment_ViewBinding implements Unbinder {
  private LoginOverlayFragment target;

  private View signUpButtonView;

  public LoginOverlayFragment_ViewBinding(final LoginOverlayFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.live_login_title, "field 'title'", CustomTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.live_signup_btn, "field 'button' and method 'signUpBtnOnclick'");
    target.button = Utils.castView(view, R.id.live_signup_btn, "field 'button'", CustomTextView.class);
    // Held apart from target.button so the click listener can still be removed after the
    // fragment's fields are nulled.
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUpBtnOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginOverlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.button = null;

    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
  }
}
