// Stand-in for the myTracker SDK (com.my.tracker:mytracker-sdk), not the real SDK: not served. It
// sends nothing; it records every tracked event (name and attributes, in order) so that a run or a
// test can read them back.
package com.my.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MyTracker {

    /** One tracked event: its name and a copy of its attributes. */
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;

        Event(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private MyTracker() {
    }

    public static void trackEvent(String name, Map<String, String> attributes) {
        EVENTS.add(new Event(name, attributes == null ? null : new HashMap<>(attributes)));
    }

    /** The events tracked so far, oldest first. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
