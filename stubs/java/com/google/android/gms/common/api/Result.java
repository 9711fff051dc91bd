// Stand-in for Google Play services' Result (play-services-base is not on the build path): a
// result that carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
