/*
 * Error callback for the allowed-list check in PlayerActivity$4; any throwable, whatever its type,
 * shows the activity's network error dialog.
 */
package tv.accedo.astro.player;

import rx.functions.Action1;

class PlayerActivity$5 implements Action1<Throwable> {
    PlayerActivity activity;

    PlayerActivity$5(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void call(Throwable throwable) {
        handleError(throwable);
    }

    public void handleError(Throwable throwable) {
        this.activity.showNetworkError();
    }
}
