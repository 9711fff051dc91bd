/*
 * Generated binder for InitStatusFragment's four view fields. The constructor looks each id up
 * under the given root view, checks its type and assigns it to the target. It keeps the target so
 * unbind can null those same fields later. unbind runs once per binder, and a second call throws.
 */
package tv.accedo.astro.splash.status;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class InitStatusFragment_ViewBinding implements Unbinder {
  private InitStatusFragment target;

  public InitStatusFragment_ViewBinding(InitStatusFragment target, View source) {
    this.target = target;

    // Throws with the quoted field description if the id is absent or the view has another type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mTextViewFailure = Utils.findRequiredViewAsType(source, R.id.textViewFailure, "field 'mTextViewFailure'", TextView.class);
    target.mVersionCode = Utils.findRequiredViewAsType(source, R.id.splashscreen_version, "field 'mVersionCode'", TextView.class);
    target.mEnvName = Utils.findRequiredViewAsType(source, R.id.splashscreen_env, "field 'mEnvName'", TextView.class);
  }

  @Override
  public void unbind() {
    InitStatusFragment target = this.target;
    // The target is cleared before the fields, so any repeat call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the views so they are not held after unbinding.
    target.mProgressBar = null;
    target.mTextViewFailure = null;
    target.mVersionCode = null;
    target.mEnvName = null;
  }
}
