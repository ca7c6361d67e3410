/*
 * Stand-in for Flurry Analytics' FlurryAgent, which no registry here serves.
 * It keeps the sessions and the logged events in memory instead of sending them.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> events = new ArrayList<String>();
    private static final List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();
    private static int sessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static synchronized void logEvent(String eventId, Map<String, String> params) {
        events.add(eventId);
        // Keeps every parameter, where Flurry takes at most ten per event.
        parameters.add(params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
    }
}
