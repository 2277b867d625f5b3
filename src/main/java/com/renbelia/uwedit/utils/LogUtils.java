/*
 * Static pass-throughs to android.util.Log at info, warning, error and debug level; each forwards
 * its tag and message unchanged.
 */
package com.renbelia.uwedit.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
