/*
 * Overlay fragment that shows a cast device name and a progress spinner and stops remote playback
 * when its root is tapped. The show and hide methods check for null views, so they do nothing
 * until the views are bound and may be called at any time.
 */
package tv.accedo.astro.chromecast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.view.CustomTextView;

public class ChromeCastBlockerOverlayFragment extends BaseFragment {

    /**
     * Defaults to empty so the text view never gets null; setDeviceName ignores null to keep this
     * true.
     */
    private String deviceName = "";

    @BindView(R.id.chromecast_device_name)
    CustomTextView mDeviceNameText;

    @BindView(R.id.chromecast_progress)
    ProgressBar mProgress;


    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);
        // The name is copied into the view only here, so setDeviceName must be called before this
        // runs; later calls do not update the text.
        mDeviceNameText.setText(deviceName);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chromecast_blocker_overlay;
    }


    @Override
    public String getTitle() {
        return "";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setDeviceName(String deviceName) {
        if (deviceName != null) {
            this.deviceName = deviceName;
        }
    }

    public void showDeviceName() {
        if (mDeviceNameText != null) { mDeviceNameText.setVisibility(View.VISIBLE); }
    }

    public void hideDeviceName() {
        if (mDeviceNameText != null) { mDeviceNameText.setVisibility(View.GONE); }
    }

    public void hideProgress() {
        if (mProgress != null) { mProgress.setVisibility(View.GONE); }
    }

    public void showProgress() {
        if (mProgress != null) { mProgress.setVisibility(View.VISIBLE); }
    }

    @OnClick(R.id.chromecast_blocker_overlay)
    public void cancelChromeCast() {
        // Each check guards the next call: a context that is not an Activity, no session, a
        // disconnected session or no media client leaves playback untouched. The session is looked
        // up again for each check.
        if (this.context instanceof Activity &&
                CastManager.getCastSession(this.context) != null &&
                CastManager.getCastSession(this.context).isConnected() &&
                CastManager.getCastSession(this.context).getRemoteMediaClient() != null ) {
            CastManager.getCastSession(this.context).getRemoteMediaClient().stop();
        }
    }

}
