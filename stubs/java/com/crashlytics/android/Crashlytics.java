// Stand-in for Crashlytics (not served): keeps keys, logs and exceptions in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends nothing; the three-argument log drops the priority and skips logcat, which the real
 * Crashlytics also writes to.
 */
public class Crashlytics {

    public static final Map<String, String> keys = new LinkedHashMap<>();
    public static final List<String> logs = new ArrayList<>();
    public static final List<Throwable> exceptions = new ArrayList<>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        keys.put("userIdentifier", identifier);
    }

    public static synchronized void setUserName(String name) {
        keys.put("userName", name);
    }

    public static synchronized void log(String msg) {
        logs.add(msg);
    }

    public static synchronized void log(int priority, String tag, String msg) {
        logs.add(tag + ": " + msg);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
