/*
 * Writes an error-level log entry under one fixed tag.
 */
package com.talbeza.mobilepos.utils;

import android.util.Log;

public class LogsUtils {

    private static final String TAG = "LogsUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
