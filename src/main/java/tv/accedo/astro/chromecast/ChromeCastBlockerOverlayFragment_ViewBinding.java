/*
 * Connects the overlay fragment to its inflated layout with ButterKnife: the constructor finds the
 * required name text and progress views by id, failing if either is absent, and routes debounced
 * clicks on the overlay root to cancelChromeCast. unbind undoes all of this and may run only once.
 */
package tv.accedo.astro.chromecast;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ChromeCastBlockerOverlayFragment_ViewBinding implements Unbinder {
  private ChromeCastBlockerOverlayFragment target;

  /**
   * Kept so unbind can remove the click listener that was installed on it.
   */
  private View overlayView;

  public ChromeCastBlockerOverlayFragment_ViewBinding(final ChromeCastBlockerOverlayFragment target,
      View source) {
    this.target = target;

    View view;
    target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.chromecast_device_name, "field 'mDeviceNameText'", CustomTextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.chromecast_progress, "field 'mProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.chromecast_blocker_overlay, "method 'cancelChromeCast'");
    overlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelChromeCast();
      }
    });
  }

  @Override
  public void unbind() {
    ChromeCastBlockerOverlayFragment target = this.target;
    // A second unbind fails here, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceNameText = null;
    target.mProgress = null;

    overlayView.setOnClickListener(null);
    overlayView = null;
  }
}
