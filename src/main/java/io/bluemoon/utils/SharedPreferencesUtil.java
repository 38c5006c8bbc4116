package io.bluemoon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings in one preference file, reachable without a context after init.
 */
public class SharedPreferencesUtil {
    /**
     * Null until init runs, so get or set before init throws a NullPointerException.
     */
    private static SharedPreferences pref;

    public static void init(Context context) {
        pref = context.getSharedPreferences("SharedPreferencesUtil", Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return pref.getString(key, def);
    }

    public static void set(String key, String value) {
        // apply writes to disk in the background; a get made right after already sees the value.
        pref.edit().putString(key, value).apply();
    }
}
