// Stand-in for hu.accedo.commons (the maker's library, not served): writes errors to the Android log.
package hu.accedo.commons.logging;

import android.util.Log;

public class Logger {

    private static final String TAG = "hu.accedo.commons";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
