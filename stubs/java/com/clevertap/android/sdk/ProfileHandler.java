// Stand-in for the CleverTap SDK (not served): keeps the profile properties that were pushed,
// set or removed.
package com.clevertap.android.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileHandler {

    private final Map<String, Object> properties = new HashMap<>();

    public synchronized void push(Map<String, Object> profile) {
        if (profile != null) {
            properties.putAll(profile);
        }
    }

    public synchronized void setMultiValuesForKey(String key, ArrayList<String> values) {
        properties.put(key, new ArrayList<>(values));
    }

    public synchronized void removeValueForKey(String key) {
        properties.remove(key);
    }

    public synchronized Object getProperty(String name) {
        return properties.get(name);
    }
}
