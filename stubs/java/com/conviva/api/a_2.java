// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: builds the device's system
// interface from a context.
package com.conviva.api;

import android.content.Context;

public class a_2 {

    public static com.conviva.api.a.j a(Context context) {
        return new com.conviva.api.a.j(context);
    }
}
