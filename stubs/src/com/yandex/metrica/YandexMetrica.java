// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), not the real SDK: the served
// library refuses the app's placeholder API key at start. This one sends nothing; it records every
// reported event (name and attributes, in order) so that a run or a test can read them back.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {

    /** One reported event: its name, and its attributes or its plain string value (or neither). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> attributes;
        public final String value;

        Event(String name, Map<String, Object> attributes, String value) {
            this.name = name;
            this.attributes = attributes;
            this.value = value;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void pauseSession(Activity activity) {
    }

    public static void resumeSession(Activity activity) {
    }

    public static void reportEvent(String name) {
        EVENTS.add(new Event(name, null, null));
    }

    public static void reportEvent(String name, String value) {
        EVENTS.add(new Event(name, null, value));
    }

    public static void reportEvent(String name, Map<String, Object> attributes) {
        EVENTS.add(new Event(name, attributes, null));
    }

    /** The events reported so far, oldest first (a copy). */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
