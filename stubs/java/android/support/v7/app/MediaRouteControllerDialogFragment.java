// Stand-in for the v7 media router's MediaRouteControllerDialogFragment (not served): for the
// selected route it shows the device's name and a "Stop casting" button that returns the route to
// the phone, which ends the Cast session.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

public class MediaRouteControllerDialogFragment extends DialogFragment {

    public MediaRouteControllerDialogFragment() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        return new AlertDialog.Builder(getContext())
                .setTitle(router.getSelectedRoute().getName())
                .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                    }
                })
                .create();
    }
}
