/*
 * Tells the media router which dialog fragments to use. Device selection goes through
 * CastChooserDialogFragment to get its themed chooser, while the controller dialog is a stock
 * MediaRouteControllerDialogFragment created fresh on every call.
 */
package tv.accedo.astro.chromecast;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory {
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CastChooserDialogFragment();
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
