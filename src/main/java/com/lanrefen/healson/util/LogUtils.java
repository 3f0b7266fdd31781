/*
 * Thin wrappers that write a message to the Android log at error, info or debug level under one
 * fixed tag.
 */
package com.lanrefen.healson.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
