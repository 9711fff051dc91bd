/*
 * Gives the Cast device-selection dialog the app's R.style.CastChooser theme. The framework calls
 * onCreateChooserDialog when the fragment needs its dialog, and the themed MediaRouteChooserDialog
 * is returned as built.
 */
package tv.accedo.astro.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

import com.tribe.mytribe.R;

public class CastChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {

        MediaRouteChooserDialog mediaRouteChooserDialog = new MediaRouteChooserDialog(context, R.style.CastChooser);

        return mediaRouteChooserDialog;
    }
}
