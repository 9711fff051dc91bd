// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: the device's system interface;
// a() tells whether it can serve a client.
package com.conviva.api.a;

import android.content.Context;

public class j {

    private final Context context;

    public j(Context context) {
        this.context = context;
    }

    /**
     * Usable when it was made with a context.
     */
    public boolean a() {
        return context != null;
    }
}
