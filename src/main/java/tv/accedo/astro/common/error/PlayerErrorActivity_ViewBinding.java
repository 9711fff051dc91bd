/*
 * Extends the base activity binding by looking up PlayerErrorActivity's four text views by id,
 * after the base constructor has bound its own views. unbind() clears these fields first and then
 * calls super.unbind() so the base binding releases its part.
 */
package tv.accedo.astro.common.error;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity_ViewBinding;

public class PlayerErrorActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept apart from the base class's reference so this subclass can detect a repeat unbind on its
   * own.
   */
  private PlayerErrorActivity target;

  public PlayerErrorActivity_ViewBinding(PlayerErrorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.suggestions = Utils.findRequiredViewAsType(source, R.id.suggestion, "field 'suggestions'", TextView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    target.otherOptions = Utils.findRequiredViewAsType(source, R.id.options, "field 'otherOptions'", TextView.class);
    // The support_button view is stored as closeButton; the activity attaches its own listener to
    // it.
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.support_button, "field 'closeButton'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayerErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.suggestions = null;
    target.errorText = null;
    target.otherOptions = null;
    target.closeButton = null;

    // Runs last so the base binding is released only after this class's fields are cleared.
    super.unbind();
  }
}
