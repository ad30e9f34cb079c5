/*
 * Debug and error logging through android.util.Log; String.valueOf makes a null message log as the
 * text "null".
 */
package com.sm.videopopup.utils.analytics;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
