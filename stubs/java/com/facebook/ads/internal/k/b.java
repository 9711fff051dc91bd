// Stand-in for an Audience Network internal (not served): the switch for ExoPlayer event logging.
// Off until com.facebook.ads.d.a(Context) turns it on.
package com.facebook.ads.internal.k;

public class b {

    private static volatile boolean enabled;

    public static void a(boolean newEnabled) {
        enabled = newEnabled;
    }

    public static boolean a() {
        return enabled;
    }
}
