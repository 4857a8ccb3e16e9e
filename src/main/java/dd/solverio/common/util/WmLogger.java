/*
 * Every level method funnels into log. log prints to logcat and appends a timestamped line to a
 * bounded in-memory deque shared by all threads. makeLogsFile copies that deque to a file under
 * the same lock. The toLogString helpers format intents and messages as text for these calls.
 * Lines are kept only in memory, so after a restart the file holds only what was logged since.
 */
package dd.solverio.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import dd.solverio.common.AppContextHolder;

/**
 * The app's logger: writes to logcat under one tag per area and keeps the latest lines, which
 * makeLogsFile() writes to a file for the feedback mail and the log upload.
 */
public class WmLogger {

    public enum TAG {API, BILLING, DRAW, ETC, LIVE, LOGIN, OGQ, UI, WATCH_COMMUNICATE, WEATHER}

    /**
     * Once the deque holds this many lines, the oldest is dropped before each new one, so the file
     * holds at most the latest 1000.
     */
    private static final int MAX_LINES = 1000;
    /**
     * Guarded by its own monitor in both log and makeLogsFile, since ArrayDeque is not
     * thread-safe.
     */
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    public static void d(TAG tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(TAG tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(TAG tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(TAG tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(TAG tag, Throwable throwable) {
        StringWriter trace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        // A null throwable is logged as the text "null" instead of an empty trace.
        log(Log.ERROR, tag, throwable == null ? "null" : trace.toString());
    }

    public static void e(TAG tag, Object error) {
        log(Log.ERROR, tag, String.valueOf(error));
    }

    public static String toLogString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is appended as key=value after the intent's own text, so an extra
                // id=5 ends the line with " id=5".
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    public static String toLogString(SendMsg msg) {
        return msg.getKey() + " " + msg.getJson();
    }

    /**
     * Writes the kept lines to logs.txt in the app's cache folder; null when there is no context
     * or the file can't be written.
     */
    public static File makeLogsFile() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        // Always the same name, so each call overwrites the previous file.
        File file = new File(context.getCacheDir(), "logs.txt");
        try (FileWriter writer = new FileWriter(file)) {
            // Holding the lock while writing keeps the copy consistent, but log calls on other
            // threads wait until the file is written.
            synchronized (lines) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG.ETC.name(), "makeLogsFile", e);
            return null;
        }
    }

    private static void log(int level, TAG tag, String msg) {
        // A null tag is logged under ETC.
        String name = tag == null ? TAG.ETC.name() : tag.name();
        Log.println(level, name, msg == null ? "null" : msg);
        // SimpleDateFormat is not thread-safe, so a new one is made on each call instead of being
        // shared between threads.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (lines) {
            if (lines.size() == MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(time + " " + "VDIWE".charAt(Math.max(0, level - Log.VERBOSE)) + "/" + name + ": " + msg);
        }
    }
}
