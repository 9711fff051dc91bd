/*
 * Error page for a second flow. With the "NoSubs" extra it shows a NoSubscriptionFragment dialog
 * for an optional program; otherwise it shows an ErrorFragmentXL in the container. A static
 * Refreshable, set through setListener, is called at most once by onRefresh and then dropped, and
 * closeExisting drops it without calling it. The last initialized page is kept in a static
 * WeakReference, so other code can finish it without the static field keeping a destroyed activity
 * in memory. Back presses are ignored.
 */
package tv.accedo.astro.common.error;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import android.support.v4.app.Fragment;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;

public class ErrorActivityXL extends BaseActivity implements Refreshable {

    /**
     * Static, so it is shared by every instance; whichever call to setListener comes last wins.
     */
    private static Refreshable listener;

    /** The screen currently open, for closeExisting. */
    private static WeakReference<ErrorActivityXL> openScreen;

    public static void setListener(Refreshable refreshable) {
        listener = refreshable;
    }

    /**
     * Closes the screen if one is open.
     */
    public static void closeExisting(Activity activity) {
        // The reference is empty until a page has initialized, and the garbage collector may clear
        // it once that page is gone.
        ErrorActivityXL screen = openScreen != null ? openScreen.get() : null;
        if (screen != null && !screen.isFinishing()) {
            listener = null;
            screen.finish();
        }
    }

    public static void start(Activity activity, ErrorType errorType, boolean fromShowsDailog, CommonProgram programs) {
        Intent intent = new Intent(activity, ErrorActivityXL.class);
        Bundle output = new Bundle();
        output.putSerializable("commonProgram", programs);
        intent.putExtra(ErrorFragment.ARG_ERROR_TYPE, errorType);
        intent.putExtra("NoSubs", fromShowsDailog);
        intent.putExtras(output);
        activity.startActivity(intent);
    }



    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Set on every initialize, so after a recreation it points at the new instance.
        openScreen = new WeakReference<>(this);
        if (getIntent().getBooleanExtra("NoSubs", false)) {
            CommonProgram commonProgram=null;
            // The program extra is optional; without it, the dialog is created with null.
            if (getIntent().getExtras().getSerializable("commonProgram") != null){
                commonProgram = (CommonProgram) getIntent().getExtras().getSerializable("commonProgram");
            }
            // After a recreation the fragment manager restores the shown dialog itself, so the
            // dialog is only added on first creation, which avoids showing a second copy.
            if (savedInstanceState==null){
                NoSubscriptionFragment.newInstance(commonProgram).show(getSupportFragmentManager(), "noSubscriptionFragment");
            }
        } else {
            replaceFragment(ErrorFragmentXL.newInstance((ErrorType) getIntent().getSerializableExtra(ErrorFragment.ARG_ERROR_TYPE)));
        }
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onRefresh() {
        // The listener is cleared after the call so that a second refresh doesn't notify it again.
        // The page finishes whether or not a listener was set.
        if (listener != null) {
            listener.onRefresh();
            listener = null;
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
