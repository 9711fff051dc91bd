/*
 * Binds NonXLPhoneFragment to its layout. xl_customer and tryAgain are found, stored in the
 * fragment and wired to call openLink and tryAgain. title is only stored. unbind clears these
 * fields and listeners and throws IllegalStateException if called a second time.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class NonXLPhoneFragment_ViewBinding implements Unbinder {
  private NonXLPhoneFragment target;

  private View xlCustomerView;

  private View tryAgainView;

  public NonXLPhoneFragment_ViewBinding(final NonXLPhoneFragment target, View source) {
    this.target = target;

    View view;
    // Looked up once, cast for the field and kept as xlCustomerView so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.xl_customer, "field 'xlCustomer' and method 'openLink'");
    target.xlCustomer = Utils.castView(view, R.id.xl_customer, "field 'xlCustomer'", CustomTextView.class);
    xlCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openLink();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'tryAgain'");
    target.tryAgain = Utils.castView(view, R.id.tryAgain, "field 'tryAgain'", CustomTextView.class);
    tryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tryAgain();
      }
    });
  }

  @Override
  public void unbind() {
    NonXLPhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind reach the exception above.
    this.target = null;

    target.xlCustomer = null;
    target.title = null;
    target.tryAgain = null;

    xlCustomerView.setOnClickListener(null);
    xlCustomerView = null;
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
