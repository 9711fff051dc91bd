/*
 * Binds TermsAndConditionsFragment's four view fields and its close-button handler to the inflated
 * layout, and clears them in unbind.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomWebView;

public class TermsAndConditionsFragment_ViewBinding implements Unbinder {
  private TermsAndConditionsFragment target;

  private View closeBtnView;

  public TermsAndConditionsFragment_ViewBinding(final TermsAndConditionsFragment target,
      View source) {
    this.target = target;

    View view;
    target.termsTextView = Utils.findRequiredViewAsType(source, R.id.termsTextView, "field 'termsTextView'", CustomWebView.class);
    target.gradientView = Utils.findRequiredView(source, R.id.gradient_view_bottom, "field 'gradientView'");
    target.topGradientView = Utils.findRequiredView(source, R.id.gradient_view_top, "field 'topGradientView'");
    target.termsProgress = Utils.findRequiredViewAsType(source, R.id.terms_progress, "field 'termsProgress'", ProgressBar.class);
    // The close button has no field; it is found only to attach the click listener and is kept in
    // closeBtnView for unbind.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'closeTermsAndConditions'");
    closeBtnView = view;
    // The listener is a debouncing one, so a quick double tap leads to a single dismiss call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTermsAndConditions();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws, since the first call sets target to null.
    TermsAndConditionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsTextView = null;
    target.gradientView = null;
    target.topGradientView = null;
    target.termsProgress = null;

    // Detaching the listener means the close button can no longer reach the released fragment.
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
  }
}
