// Stand-in for the Cast SDK's resource class (not served). The app's resources carry none of the
// Cast framework's attributes, so each styleable array has the real array's length and only empty
// entries: reading them gives every attribute's default.
package com.google.android.gms.cast.framework;

public final class R {

    private R() {
    }

    public static final class styleable {
        /** 19 entries, as many as the callers index (up to 18); none is present here. */
        public static final int[] CastMiniController = new int[19];

        private styleable() {
        }
    }
}
