// Stand-in for Google Analytics (not served): the process-wide instance that Tag Manager's
// Universal Analytics tags would send through. Hits are kept by the Tag Manager stand-in's data
// layer, so this holds nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
