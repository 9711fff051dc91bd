// Stand-in for the v7 media router's MediaRouteChooserDialogFragment (not served): shows the
// chooser dialog made by onCreateChooserDialog for the route selector it was given.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

import java.util.ArrayList;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    private static final String ARGUMENT_CATEGORIES = "selector";

    private MediaRouteSelector selector;

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    public MediaRouteSelector getRouteSelector() {
        if (selector == null) {
            MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
            Bundle args = getArguments();
            ArrayList<String> categories = args == null ? null : args.getStringArrayList(ARGUMENT_CATEGORIES);
            if (categories != null) {
                for (String category : categories) {
                    builder.addControlCategory(category);
                }
            }
            selector = builder.build();
        }
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        this.selector = selector;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // This stub saves only the control categories, as a string list, where the library's
        // fragment saves the selector's whole bundle.
        args.putStringArrayList(ARGUMENT_CATEGORIES, new ArrayList<>(selector.getControlCategories()));
        setArguments(args);
        MediaRouteChooserDialog dialog = (MediaRouteChooserDialog) getDialog();
        if (dialog != null) {
            dialog.setRouteSelector(selector);
        }
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getContext(), savedInstanceState);
        dialog.setRouteSelector(getRouteSelector());
        return dialog;
    }
}
