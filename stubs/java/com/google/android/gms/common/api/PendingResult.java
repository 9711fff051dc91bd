// Stand-in for Google Play services' PendingResult (play-services-base is not on the build path):
// a result that is handed to its callback as soon as both are present.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private R result;
    private ResultCallback<? super R> callback;

    /**
     * Completes this pending result; a callback already set receives it at once.
     */
    public void setResult(R result) {
        ResultCallback<? super R> target;
        synchronized (this) {
            this.result = result;
            target = callback;
            callback = null;
        }
        if (target != null) {
            target.onResult(result);
        }
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            ready = result;
            if (ready == null) {
                this.callback = callback;
            }
        }
        if (ready != null) {
            callback.onResult(ready);
        }
    }

    /**
     * The time limit is kept for the caller's sake; the stand-in's results are set without delay.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
