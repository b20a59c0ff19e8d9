/*
 * Thin wrappers over android.util.Log that tag every message "Watoo"; logException also passes the
 * exception, so its stack trace is logged.
 */
package app.core;

import android.util.Log;

public class Logger {
    public static final String TAG = "Watoo";

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
