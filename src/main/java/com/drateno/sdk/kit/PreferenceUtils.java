/*
 * Wraps one private SharedPreferences file and looks it up again by name from the given Context on
 * each call, so callers share state only through keys.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String and int values in the SDK's one preferences file; "" and 0 when absent.
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "drateno_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later read in the same process sees the value immediately.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A stored 0 and a missing key read the same; getInt throws ClassCastException if the key
        // holds a string.
        return preferences(context).getInt(key, 0);
    }
}
