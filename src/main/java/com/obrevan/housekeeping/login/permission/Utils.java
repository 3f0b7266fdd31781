package com.obrevan.housekeeping.login.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanrefen.healson.base.BaseActivity;

public class Utils {

    /**
     * Update confirmed: opens this app's page in the app store to get the new version.
     */
    public static void openStorePage(BaseActivity activity) {
        // The market scheme needs an installed app that handles it. Without one, only the toast is
        // shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showToast("未找到应用市场");
        }
    }

    /**
     * The device's own id (Settings.Secure.ANDROID_ID).
     */
    public static String getOnly(Context context) {
        // Read again on every call; nothing is kept here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
