/*
 * Reads and writes one boolean refresh setting in its own private preferences file.
 */
package com.obrevan.housekeeping.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置操作
 */
public class SpUtils {

    public static final String SHARE_REFRESH = "htoh_housekeeping_refresh";// 配置名称
    public static final String REFRESH_SETTING = "setting_refresh";// 配置项

    /**
     * 默认share
     */
    public static SharedPreferences getRefreshShare(Context context) {
        // Always opens the same fixed-name file from the application context, in private mode.
        return context.getApplicationContext().getSharedPreferences(
                SpUtils.SHARE_REFRESH, Context.MODE_PRIVATE);
    }

    public static void refreshSetting(SharedPreferences preferences, boolean refresh) {
        // commit writes synchronously and blocks the calling thread until the value is saved.
        preferences.edit().putBoolean(REFRESH_SETTING, refresh).commit();
    }

}
