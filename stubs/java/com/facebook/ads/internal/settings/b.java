// Stand-in for an Audience Network internal (not served): the SDK's debug settings. Debug
// logging is off, as in a release build of the SDK.
package com.facebook.ads.internal.settings;

public class b {

    public static boolean d() {
        return false;
    }
}
