/*
 * A ButterKnife view binder for CouponFragment. The constructor assigns the code field, title and
 * Submit button, and wires debouncing click listeners from Submit and the two back controls to
 * submit(), backButtonLayoutClicked() and backButtonClicked(). unbind() clears those fields and
 * listeners and throws if called twice.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  private View viewSubmit;

  /**
   * The back controls have no fragment field, so these references are the only way unbind() can
   * reach them to remove their listeners.
   */
  private View viewBackBtnLayout;

  private View viewBackBtn;

  public CouponFragment_ViewBinding(final CouponFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes Utils throw here, before any later field or
    // listener is set.
    target.pin1 = Utils.findRequiredViewAsType(source, R.id.pin1, "field 'pin1'", CustomEditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", CustomTextView.class);
    // Submit is looked up once as a View, cast for the field, and the same View gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.submit, "field 'submitButton'", CustomTextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    // The layout must contain both back_btn_layout and back_btn. Each is required, and both lead
    // to the same back handling in the fragment.
    view = Utils.findRequiredView(source, R.id.back_btn_layout, "method 'backButtonLayoutClicked'");
    viewBackBtnLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButtonLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'backButtonClicked'");
    viewBackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields turns a second unbind() into an IllegalStateException
    // instead of repeated cleanup.
    this.target = null;

    target.pin1 = null;
    target.titleText = null;
    target.submitButton = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBackBtnLayout.setOnClickListener(null);
    viewBackBtnLayout = null;
    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
  }
}
