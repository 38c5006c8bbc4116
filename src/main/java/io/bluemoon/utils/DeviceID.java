/*
 * Works out one id string for the device in init and keeps it in a static field that get reads;
 * get returns null until init has run.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's ANDROID_ID; where the system gives none, a random id made once and kept in
 * preferences.
 */
public class DeviceID {
    private static String deviceID;

    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences pref = context.getSharedPreferences("DeviceID", Context.MODE_PRIVATE);
            id = pref.getString("deviceID", null);
            if (id == null) {
                // The id is generated only when the system gives none and nothing is stored yet.
                // Storing it means later launches get the same value, and apply writes it in the
                // background.
                id = UUID.randomUUID().toString();
                pref.edit().putString("deviceID", id).apply();
            }
        }
        deviceID = id;
    }

    public static String get() {
        return deviceID;
    }
}
