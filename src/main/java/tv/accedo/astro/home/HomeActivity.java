/*
 * Hosts the home page and applies work carried in by its launching intent. Both start methods open
 * this activity with a home app path. The second also stores a deep-link handler in a shared field
 * when the app_link extra is non-empty, and copies any commonProgram extra across. initialize
 * opens the page for the path extra. Each onResume applies the stored link and, once, opens the
 * program carried in the intent.
 */
package tv.accedo.astro.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;

public class HomeActivity extends BaseNavigationActivity {

    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // Clear-top removes any activities stacked above an existing home instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extraAppPath", "tribe://home");
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent sourceIntent) {
        String appLink = sourceIntent.getStringExtra("app_link");
        boolean isFBLink = sourceIntent.getBooleanExtra("isFromFB", false);
        if (appLink != null && !appLink.equals("")) {
            // The handler is kept in a static field so the activity started below can pick it up
            // in onResume.
            viewUtils = new DeepLinkHandler(appLink, isFBLink);
        }
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        if (sourceIntent.hasExtra("commonProgram")) {
            bundle.putSerializable("commonProgram", sourceIntent.getSerializableExtra("commonProgram"));
        }
        bundle.putString("extraAppPath", "tribe://home");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        final String appPath = getIntent().getStringExtra("extraAppPath");
        NavigationRouter.openPageInFragment(this, appPath, false, false, null);
        showTelkomselDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResume read the latest extras through getIntent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sideMenuElements != null && !sideMenuElements.isEmpty())
            currentAppPath = sideMenuElements.get(0).getPath();
        applyPendingAppLink();

        if (getIntent().hasExtra("commonProgram")) {
            CommonProgram commonProgram = (CommonProgram) getIntent().getExtras().getSerializable("commonProgram");
            Intent intent = getIntent();
            // Removing the extra and storing the intent again stops later resumes from opening the
            // same program a second time.
            intent.removeExtra("commonProgram");
            onNewIntent(intent);
            // A serialized value that is not a BaseProgram is dropped without navigating.
            if (commonProgram instanceof BaseProgram) {
                NavigationRouter.openProgram(this, (BaseProgram) commonProgram, true);
            }
        }
    }

    private void applyPendingAppLink() {
        // Any failure while applying the pending link is logged and does not stop the resume.
        try {
            // The stored handler is not cleared here, so it is applied on every resume until it
            // reports itself cancelled.
            if (viewUtils != null && !viewUtils.isCancelled()) {
                viewUtils.setActivity(this);
                viewUtils.navigate();
            }
        } catch (Exception e) {
            Log.e("HomeActivity", "Failed to apply pending app link", e);
        }
    }

    private void showTelkomselDialog() {
        // Completion is ignored.
        TelkomselManager.getInstance().showDialog(this).subscribe(() -> {
        });
    }
}
