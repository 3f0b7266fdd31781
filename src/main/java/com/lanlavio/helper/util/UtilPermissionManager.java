package com.lanlavio.helper.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanlavio.helper.app.AppApplication;

/**
 * Opens the system settings page of this app, where its permissions can be granted.
 */
public class UtilPermissionManager {

    public static void show() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", AppApplication.INSTANCE.getPackageName(), null));
        // Starting an activity from the application context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppApplication.INSTANCE.startActivity(intent);
    }
}
