// Stand-in for an Audience Network internal (not served): the SDK's holder of the application
// context. com.facebook.ads.d.a(Context) fills it; a() gives back what was stored, or null.
package com.facebook.ads.internal.k;

import android.content.Context;

public class a_2 {

    private static Context context;

    public static void a(Context newContext) {
        context = newContext == null ? null : newContext.getApplicationContext();
    }

    public static Context a() {
        return context;
    }
}
