/*
 * Writes messages to the Android log under the single tag "Drateno"; log and debug both write at
 * debug level, while info, warn and error use their matching levels.
 */
package com.drateno.sdk.kit;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Drateno";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
