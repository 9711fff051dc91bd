/*
 * Decides whether playback may start from login state, session state and the program's own
 * entitlement flag, and reports the outcome through the playerSubscriptionAction callbacks. A
 * refusal leads either to the offnet error screen or to the account screen, and both get the
 * activity as their Refreshable listener. The callback helper classes in this package read
 * activity, subscriptionAction and offnetErrorEnabled directly, which is why these fields are
 * package-private.
 */
package tv.accedo.astro.player;

import android.app.Activity;

import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Checks a program's entitlement before playback and notifies the
 * subscription action or redirects to login.
 */

public class PlayerSubscriptionManger {
    playerSubscriptionAction subscriptionAction;
    /**
     * Stays null unless the activity passed to the constructor implements Refreshable, which lets
     * redirectToLogin and showOffnetError cast it.
     */
    Activity activity = null;
    private CompositeSubscription subscription = new CompositeSubscription();
    boolean offnetErrorEnabled = true;

    public PlayerSubscriptionManger(Activity activity) {
        if (!(activity instanceof Refreshable)) {
            try {
                throw new Exception("activity should implement RegistrationInterface");
            } catch (Exception e) {
            }
        } else {
            this.activity = activity;
        }
    }


    public void setSubscriptionAction(PlayerSubscriptionManger.playerSubscriptionAction subscriptionAction) {
        this.subscriptionAction = subscriptionAction;
    }


    public void checkEntitlement(final BaseProgram program) {
        // Returns early only when both activity and action are null; with just one of them null
        // the check still runs.
        if ((activity == null) && (subscriptionAction == null)) {
            return;
        }
        SecurePrefs.getInstance(activity).putString("MSISDN", null);
        boolean isLoggedIn = AuthRepository.getInstance().isLoggedIn();
        // A session without full login still checks entitlement, but an unentitled program then
        // goes to login instead of the offnet error, since that error needs isLoggedIn. For
        // example, with hasSession true, isLoggedIn false and no entitlement, the action hears
        // onNotSubscribed and then redirectToLogin runs.
        if (isLoggedIn || AuthRepository.getInstance().hasSession()) {
            if (program.isProgramEntitled()) {
                if (subscriptionAction != null) {
                    subscriptionAction.onSubscribed();
                }
            } else {
                if (subscriptionAction != null) {
                    subscriptionAction.onNotSubscribed();
                }
                if (offnetErrorEnabled && isLoggedIn) {
                    ErrorActivityXL.start(activity, ErrorType.ERROR_OFFNET_PLAYBACK, true, program);
                    showOffnetError();
                } else {
                    redirectToLogin();
                }
            }
        } else {
            redirectToLogin();
        }
    }

    final void redirectToLogin() {
        AuthRepository.getInstance().startWatchFlow();
        AccountActivity.setListener((Refreshable) activity);
        AccountActivity.start(activity);
    }

    final void showOffnetError() {
        if ((activity != null) && (activity instanceof Refreshable)) {
            ErrorActivityXL.setListener((Refreshable) activity);
        }
    }

    public interface playerSubscriptionAction {
        public void onSubscribed();

        public void onNotSubscribed();

        public void onSubscriptionError();

    }

    public void release() {
        if ((subscription != null) && (subscription.hasSubscriptions())) {
            subscription.unsubscribe();
        }
        // Clearing the action makes later callbacks from the helper classes skip their
        // notifications.
        subscriptionAction = null;
    }


}
