package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders; EventBuilder builds an event.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> event = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // This stub keys the map by plain names, unlike the real builder's hit parameter keys.
            event.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            event.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            event.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(event);
        }
    }
}
