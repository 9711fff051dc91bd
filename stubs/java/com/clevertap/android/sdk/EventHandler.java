// Stand-in for the CleverTap SDK (not served): records each pushed event with its properties.
package com.clevertap.android.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHandler {

    /**
     * One pushed event: its name and a copy of its properties.
     */
    public static class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public synchronized void push(String eventName) {
        push(eventName, null);
    }

    public synchronized void push(String eventName, Map<String, Object> eventActions) {
        Map<String, Object> copy = eventActions == null
                ? new HashMap<String, Object>() : new HashMap<>(eventActions);
        events.add(new Event(eventName, Collections.unmodifiableMap(copy)));
    }

    /**
     * The events pushed so far, oldest first.
     */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
