/*
 * Writes verbose messages to the Android log, each prefixed with the source file and line of the
 * code that called AppLog. verbose turns the message into text, and logStackTrace uses
 * findCallerIndex to locate the caller's frame in the current stack. It then formats that frame
 * with padLeft, and printLog picks the Log method for the level under a tag built by buildTag.
 */
package dd.solverio.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.logging.Logger;

@SuppressWarnings("ALL")
public class AppLog {

    static String TAG = "lgogg";
    static int padWidth = 29;

    public static void verbose(final Object msg) {
        String message = msg == null ? "null" : msg.toString();
        // With start 2 and end 3, the loop in logStackTrace runs once, at i = 3, so exactly one
        // line naming the immediate caller is logged.
        AppLog.logStackTrace(Log.VERBOSE, TAG, message, 2, 3);
    }

    private static void logStackTrace(int logLevel, String tag, String message, int traceStartIndex, int traceEndIndex) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String align = "";
        int findCallerIndex = findCallerIndex(elements);
        StringBuilder buf = new StringBuilder();
        int i;
        for (i = traceEndIndex; i > traceStartIndex; i--) {
            // findCallerIndex returns the caller's position minus 3, so for i = 3 this lands back
            // on that frame; a caller found at position 7 gives 3 + 4 = 7.
            int index = i + findCallerIndex;
            // Each line starts with U+3000, the ideographic space.
            buf.append("\u3000");
            // Only "(" plus the file name is padded, so the name is right-aligned in 29 columns
            // and ":line)" follows it; "(Main.java" has 10 characters and gets 19 leading spaces.
            // Longer names are not cut, only left unpadded.
            buf.append(padLeft("(" + elements[index].getFileName()) + ":" + elements[index].getLineNumber() + ")");
            buf.append(" ║ ");
            buf.append(message);
            align = align + "   ";
        }

        AppLog.printLog(logLevel, tag, buf.toString());
    }

    public static String padLeft(String str) {
        return String.format("%1$" + padWidth + "s", str);
    }

    private static String buildTag(String str) {
        // An empty tag, or one equal to the base tag, keeps the bare base tag; any other tag
        // becomes a suffix, so "net" gives "lgogg-net".
        if (TextUtils.isEmpty(str) || TextUtils.equals(TAG, str))
            return TAG;

        return TAG + "-" + str;
    }

    private static void printLog(int logLevel, String tag, String message) {
        tag = buildTag(tag);
        switch (logLevel) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            case Log.ASSERT:
                Log.wtf(tag, message);
                break;
            // Levels outside the six Log constants fall back to debug output instead of being
            // dropped.
            default:
                Log.d(tag, message);
                break;
        }
    }

    /**
     * Scans from index 3, skips java.util.logging.Logger and AppLog frames, and returns three less
     * than the first other frame. Returns -1 if there is none.
     */
    private static int findCallerIndex(StackTraceElement[] stackTrace) {
        for (int i = 3; i < stackTrace.length; i++) {
            if (stackTrace[i].getClassName().equals(Logger.class.getName())) continue;
            if (stackTrace[i].getClassName().equals(AppLog.class.getName())) continue;
            return i - 3;
        }
        return -1;
    }
}
