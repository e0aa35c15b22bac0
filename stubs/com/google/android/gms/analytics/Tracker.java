package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker. Nothing is sent anywhere: each event is kept in order, so a
 * run can show what the app reported.
 */
public class Tracker {
    public final List<Map<String, String>> sent = new ArrayList<>();

    /**
     * The event is only recorded; the real tracker sends the hit.
     */
    public void send(Map<String, String> event) {
        sent.add(event);
    }
}
