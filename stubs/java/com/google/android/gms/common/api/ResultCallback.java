// Stand-in for Google Play services' ResultCallback (play-services-base is not on the build
// path): called once with the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
