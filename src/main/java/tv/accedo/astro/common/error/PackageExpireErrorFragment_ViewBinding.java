/*
 * Binds PackageExpireErrorFragment's action and support buttons and forwards taps on the action
 * button to refreshButton. Only the action button gets a listener, so it is the only view kept
 * here for unbind() to detach.
 */
package tv.accedo.astro.common.error;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class PackageExpireErrorFragment_ViewBinding implements Unbinder {
  private PackageExpireErrorFragment target;

  /**
   * Stored so unbind() can still remove the listener after target.actionButton has been nulled.
   */
  private View viewActionButton;

  public PackageExpireErrorFragment_ViewBinding(final PackageExpireErrorFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'refreshButton'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", Button.class);
    viewActionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // refreshButton takes a Button, so the clicked View is cast through castParam, which
        // reports the method and parameter index if the view has another type.
        target.refreshButton(Utils.castParam(clickedView, "doClick", 0, "refreshButton", 0, Button.class));
      }
    });
    target.supportButton = Utils.findRequiredViewAsType(source, R.id.support_button, "field 'supportButton'", Button.class);
  }

  @Override
  public void unbind() {
    PackageExpireErrorFragment target = this.target;
    // Clearing target first makes any later unbind() call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;
    target.supportButton = null;

    viewActionButton.setOnClickListener(null);
    viewActionButton = null;
  }
}
