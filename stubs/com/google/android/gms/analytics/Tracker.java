// Stand-in for Google Analytics' tracker (see GoogleAnalytics): hits go to logcat with the
// tracker's fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits merged with the tracker's fields only go to logcat, whereas the SDK queues and sends them.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setSessionTimeout(long seconds) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("Analytics", all.toString());
    }
}
