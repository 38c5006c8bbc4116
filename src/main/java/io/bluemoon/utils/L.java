package io.bluemoon.utils;

import android.util.Log;

import io.bluemoon.values.Values;

/**
 * Debug log, written only while Values.IS_DEBUG is on.
 */
public class L {
    private static final String TAG = "Fandom";

    public static void p(Object msg) {
        if (Values.IS_DEBUG) {
            // String.valueOf logs a null msg as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
