package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: it keeps its parameters under their hit keys.
 */
public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    public void set(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    public void setAppName(String name) {
        set("&an", name);
    }

    public void setScreenName(String name) {
        set("&cd", name);
    }
}
