/*
 * Full-screen error page. start passes an ErrorType and a description as extras, initialize hands
 * them to an ErrorFragment in the container, and that fragment calls back into restartApp or
 * clearSessionAndRestart. Back presses are ignored, so the page can only be left through the
 * fragment's buttons. The orientation rule is reapplied on every resume.
 */
package tv.accedo.astro.common.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.repository.AuthRepository;

public class ErrorActivity extends BaseActivity {

    /**
     * Uses ErrorFragment's key constants so that the activity and the fragment read the same
     * extras. The type is stored as a Serializable and cast back in initialize.
     */
    public static void start(Activity activity, ErrorType errorType, String errorDescription) {
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra(ErrorFragment.ARG_ERROR_TYPE, errorType);
        intent.putExtra(ErrorFragment.ARG_ERROR_DESCRIPTION, errorDescription);
        activity.startActivity(intent);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_error;
    }

    @Override
    protected boolean shouldLoadUserList() {
        return false;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Runs on every initialize, including after recreation, so a fresh fragment replaces
        // whatever the fragment manager restored.
        replaceFragment(ErrorFragment.newInstance((ErrorType) getIntent().getSerializableExtra(ErrorFragment.ARG_ERROR_TYPE), getIntent().getStringExtra(ErrorFragment.ARG_ERROR_DESCRIPTION)));
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    public void clearSessionAndRestart() {
        // The session is cleared before the relaunch intent is built and started, so the new
        // launch begins without it.
        AuthRepository.getInstance().clearSession();
        Context context = getBaseContext();
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Finishing before starting the relaunch intent keeps this page from remaining open behind
        // the relaunched app.
        finish();
        startActivity(i);
    }

    /**
     * Performs the same relaunch as clearSessionAndRestart but keeps the current session.
     */
    public void restartApp() {
        Context context = getBaseContext();
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.applyOrientation(this);
    }
}
