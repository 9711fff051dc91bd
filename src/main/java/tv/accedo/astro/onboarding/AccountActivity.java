/*
 * Hosts the account dialog as its own screen and decides what happens when that dialog finishes.
 * start() launches it, initialize shows the AccountFragment dialog, and the screen closes through
 * onRefresh, finishOnboarding or the back key. A caller that wants to hear about a refresh must
 * call setListener before that refresh happens, because the static listener is notified once and
 * then dropped. Pressing back also closes any open player and resets the auth repository's session
 * state.
 */
package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.RepositoryProvider;

public class AccountActivity extends BaseActivity implements Refreshable {

    /**
     * Static so it can be set before this activity exists; it holds at most one listener and is
     * cleared after one notification.
     */
    private static Refreshable listener;

    public static void setListener(Refreshable refreshable) {
        listener = refreshable;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are closed, so no second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Slide-up enter animation; 0 means the previous screen gets no exit animation.
        overridePendingTransition(R.anim.slide_up_dialog, 0);
        // After recreation the fragment manager restores the dialog itself, so showing it again
        // here would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            AccountFragment fragment = AccountFragment.newInstance("", "", true);
            fragment.show(transaction, "AccountFragment");
        }
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
            // Nulled so a later refresh cannot reach a stale caller.
            listener = null;
        }
        finish();
    }

    /**
     * Ends the onboarding that opened this screen (skip without a pending login): home opens and
     * this screen closes.
     */
    public void finishOnboarding() {
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The player is reached through its static instance and is closed before the session flags
        // change.
        if (PlayerActivity.instance != null) {
            PlayerActivity.instance.finish();
        }

        // Reset the session state before leaving
        AuthRepository repository = RepositoryProvider.getAuthRepository();
        repository.setLoggedIn(false);
        repository.setPaused(true);
        repository.clearCache();
        super.onBackPressed();
    }
}
