package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders; a builds an event.
 */
public class f {
    public static class a {
        private final Map<String, String> event = new HashMap<>();

        public a a(String category) {
            event.put("category", category);
            return this;
        }

        public a b(String action) {
            event.put("action", action);
            return this;
        }

        public a c(String label) {
            event.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(event);
        }
    }
}
