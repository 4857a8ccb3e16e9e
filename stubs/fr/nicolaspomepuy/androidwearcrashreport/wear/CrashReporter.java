// Stand-in for the wear side of AndroidWearCrashReport (not served): uncaught crashes and the exceptions
// reported to it go to logcat, with the data last set (the current face's title).
package fr.nicolaspomepuy.androidwearcrashreport.wear;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter instance = new CrashReporter();
    private String data;

    public static CrashReporter getInstance(Context context) {
        return instance;
    }

    public void start() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                sendException(e, null);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public void sendException(Throwable e, String extra) {
        Log.e(TAG, "data: " + data + ", extra: " + extra, e);
    }

    public void setData(String data) {
        this.data = data;
    }
}
