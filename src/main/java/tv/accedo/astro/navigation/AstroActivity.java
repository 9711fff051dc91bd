/*
 * Hosts a navigation page chosen by an app path. start launches the activity with the path stored
 * under "extraAppPath", and initialize reads it back and opens that page in a fragment, passing
 * all extras along. A five-finger long press on the settings screen toggles the video player stats
 * preference and reports the new state in a snackbar.
 */
package tv.accedo.astro.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.settings.SettingsFragment;

public class AstroActivity extends BaseNavigationActivity {

    public static void start(Activity activity, String appPath, Bundle extras) {
        if (appPath == null) {
            // With no path there is no page to open, so nothing is launched.
            return;
        }

        Intent i = new Intent(activity, AstroActivity.class);
        // A bundle passed in by the caller is itself modified to carry the path, rather than being
        // copied.
        Bundle data = extras != null ? extras : new Bundle();
        data.putString("extraAppPath", appPath);
        i.putExtras(data);
        activity.startActivity(i);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        NavigationRouter.openPageInFragment(this, getIntent().getStringExtra("extraAppPath"), false, false
                , getIntent().getExtras());
    }

    @Override
    protected void onQuintupleFingerLongPress() {
        super.onQuintupleFingerLongPress();
        if (currentFragment == null) {
            return;
        }
        // The check compares class names ignoring case, so a subclass of SettingsFragment does not
        // match.
        if (SettingsFragment.class.getName().equalsIgnoreCase(currentFragment.getClass().getName())) {
            SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
            // The stored flag is inverted and written back, so each press flips it.
            boolean nowState = !securePrefs.getBoolean("videoPlayerStats");
            securePrefs.putBoolean("videoPlayerStats", nowState);
            MessageUtils.showSnackbar("Video Player Stats is " + (nowState ? "on." : "off."));
        }
    }
}
