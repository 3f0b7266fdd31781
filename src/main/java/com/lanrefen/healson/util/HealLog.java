package com.lanrefen.healson.util;

import android.util.Log;

public class HealLog {

    /**
     * Callers log the raw server answers only when this is on.
     */
    public static boolean DEBUG = false;

    private static final String TAG = "HealLog";

    /**
     * Logs whether DEBUG is set or not.
     */
    public static void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
