/*
 * Stand-in for Google Tag Manager's DataLayer, which no registry here serves.
 * It keeps what is pushed: the merged model and the list of pushed events.
 */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private final Map<String, Object> model = new HashMap<String, Object>();
    private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("expected key/value pairs");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        // This is a shallow putAll, unlike Tag Manager, which merges nested maps and lists
        // recursively.
        model.putAll(update);
        pushes.add(new HashMap<String, Object>(update));
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<String, Object>(update);
        map.put(EVENT_KEY, eventName);
        push(map);
    }

    public synchronized Object get(String key) {
        // Looks the key up only as a whole string, while Tag Manager also resolves dotted paths
        // such as "a.b".
        return model.get(key);
    }
}
