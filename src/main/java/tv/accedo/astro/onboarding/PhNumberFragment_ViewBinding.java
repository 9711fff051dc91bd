/*
 * Binds PhNumberFragment's eight view fields and three click handlers to its inflated layout and
 * releases them in unbind. The constructor finds each required view by ID and fails at once, with
 * the quoted description, if a view is absent or of the wrong type. The three clickable views are
 * kept in their own fields so unbind can detach their listeners after clearing the fragment
 * references.
 */
package tv.accedo.astro.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;

public class PhNumberFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as already released.
   */
  private PhNumberFragment target;

  private View sendSmsView;

  private View backButtonView;

  private View skipView;

  public PhNumberFragment_ViewBinding(final PhNumberFragment target, View source) {
    this.target = target;

    View view;
    target.phoneField = Utils.findRequiredViewAsType(source, R.id.phone_field, "field 'phoneField'", CustomEditText.class);
    target.fixedCode = Utils.findRequiredViewAsType(source, R.id.fixed_code, "field 'fixedCode'", CustomEditText.class);
    target.numberLine = Utils.findRequiredView(source, R.id.number_line, "field 'numberLine'");
    // The send button is both a field and a click target, so it is found once, cast for the field
    // and kept in sendSmsView.
    view = Utils.findRequiredView(source, R.id.sendSms, "field 'sendSms' and method 'sendSmsClick'");
    target.sendSms = Utils.castView(view, R.id.sendSms, "field 'sendSms'", CustomTextView.class);
    sendSmsView = view;
    // Each click listener is a debouncing one, so a quick double tap is handled as a single click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSmsClick();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageView.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButton();
      }
    });
    // The skip view's clicks go to closeButton, and its field is skipText, not a name matching the
    // view ID.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipText' and method 'closeButton'");
    target.skipText = Utils.castView(view, R.id.skip, "field 'skipText'", CustomTextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeButton();
      }
    });
    target.progressView = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'progressView'", FullScreenProgressView.class);
  }

  @Override
  public void unbind() {
    PhNumberFragment target = this.target;
    // A second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneField = null;
    target.fixedCode = null;
    target.numberLine = null;
    target.sendSms = null;
    target.title = null;
    target.backButton = null;
    target.skipText = null;
    target.progressView = null;

    // Listeners are detached from the saved views so they stop calling into the fragment once the
    // bindings are cleared.
    sendSmsView.setOnClickListener(null);
    sendSmsView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
