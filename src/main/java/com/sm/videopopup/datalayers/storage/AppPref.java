/*
 * Thin wrapper that stores named booleans in the private SharedPreferences file "app_pref".
 */
package com.sm.videopopup.datalayers.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags of the app (REMOVE_ADS_KEY, ADS_CONSENT_SET_KEY, EEA_USER, ...) in the
 * "app_pref" preferences.
 */
public class AppPref {

    private final SharedPreferences preferences;

    private AppPref(Context context) {
        preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper over the application context, so no activity is held. Every
     * instance reads and writes the same underlying file.
     */
    public static AppPref getInstance(Context context) {
        return new AppPref(context.getApplicationContext());
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // read right after the write sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
