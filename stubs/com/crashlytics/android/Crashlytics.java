// Stand-in for Crashlytics (not served): crash logs, keys and caught exceptions go to logcat.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Messages, keys and caught exceptions only go to logcat in this stub, whereas the Crashlytics SDK
 * keeps them with crash reports sent to its service.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }

    public static void setString(String key, String value) {
        log(key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        log(key + "=" + value);
    }

    public static void setInt(String key, int value) {
        log(key + "=" + value);
    }

    public static void setLong(String key, long value) {
        log(key + "=" + value);
    }

    public static void setFloat(String key, float value) {
        log(key + "=" + value);
    }

    public static void setDouble(String key, double value) {
        log(key + "=" + value);
    }
}
