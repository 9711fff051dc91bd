// Stand-in for Tag Manager's DataLayer (not served): keeps every pushed map in order and merges
// its keys into the data layer model, as the container's data layer does.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private final List<Map<String, Object>> pushed = new ArrayList<>();
    private final Map<String, Object> model = new HashMap<>();

    public synchronized void push(Map<String, Object> update) {
        Map<String, Object> copy = new HashMap<>(update);
        pushed.add(Collections.unmodifiableMap(copy));
        model.putAll(copy);
    }

    public synchronized void push(String key, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(key, value);
        push(update);
    }

    /**
     * The current value of a key in the data layer model, or null.
     */
    public synchronized Object get(String key) {
        return model.get(key);
    }

    /**
     * Every map pushed so far, oldest first.
     */
    public synchronized List<Map<String, Object>> getPushed() {
        return new ArrayList<>(pushed);
    }
}
