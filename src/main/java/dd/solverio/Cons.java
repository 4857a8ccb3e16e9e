/*
 * Shared helpers for the app: a compile-time debug switch that gates verbose logging, the action
 * name for a received-weather broadcast, the app's preference file, and a long toast that any
 * thread can request.
 */
package dd.solverio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import dd.solverio.common.AppLog;
import dd.solverio.service.WatchFaceService;

public class Cons {
    public static final boolean DEBUG = false;
    public static final String ACTION_CURRENT_WEATHER_RECEIVED = "dd.solverio.action.CURRENT_WEATHER_RECEIVED";

    public static void log(String log) {
        if (DEBUG) {
            AppLog.verbose(log);
        }
    }

    public static SharedPreferences getPref(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, and every caller gets the same file named "pref".
        return context.getSharedPreferences("pref", 0);
    }

    public static void toast(final WatchFaceService watchFaceService, final String s) {
        // A Toast must be shown on the main thread, so the handler is bound to the main looper
        // whatever thread calls toast().
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(watchFaceService, s, Toast.LENGTH_LONG).show();

            }
        });
    }
}
