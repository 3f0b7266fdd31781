package com.lanlavio.helper.util;

import android.widget.Toast;

import com.lanlavio.helper.app.AppApplication;

/**
 * Short toast on the application context; the calling thread needs a Looper.
 */
public class UtilToast {

    public static void show(String msg) {
        // The application context is used, so the toast holds no screen.
        Toast.makeText(AppApplication.INSTANCE, msg, Toast.LENGTH_SHORT).show();
    }
}
