/*
 * Handles the authorization token result of a subscription check for the manager it holds. A
 * subscribed token triggers onSubscribed. A null or unsubscribed token triggers onNotSubscribed,
 * and when the manager's offnet error flag is on it also opens the offnet playback error screen
 * for program and registers the activity as that screen's listener. Both program and manager must
 * be assigned before call runs.
 */
package tv.accedo.astro.player;

import rx.functions.Action1;

import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.programs.CommonProgram;

class PlayerSubscriptionManger$1 implements Action1 {
    CommonProgram program;
    PlayerSubscriptionManger manager;

    @Override
    public void call(Object authorizationToken) {
        handleAuthorization((AuthorizationToken) authorizationToken);
    }

    public void handleAuthorization(AuthorizationToken authorizationToken){
        if (authorizationToken != null && authorizationToken.isTribeUserSubscribed()) {
            if (manager.subscriptionAction != null) {
                manager.subscriptionAction.onSubscribed();
            }
        } else {
            if (manager.subscriptionAction != null) {
                manager.subscriptionAction.onNotSubscribed();
            }
            if (manager.offnetErrorEnabled) {
                ErrorActivityXL.start(manager.activity, ErrorType.ERROR_OFFNET_PLAYBACK, true, program);
                manager.showOffnetError();
            }
        }
    }
}
