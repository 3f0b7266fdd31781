/*
 * Static helpers for the "htoh_nuser" preferences file. getShared opens the file in private mode.
 * Each setter creates a fresh editor, writes one key and commits synchronously. There are no
 * getters, so callers read through the SharedPreferences returned by getShared using the public
 * key constants.
 */
package com.lanrefen.healson.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
    public static final String SP_NAME = "htoh_nuser";

    /**
     * Readers must use these same constants to find the stored values.
     */
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOGIN_NAME = "login_name";
    public static final String LOGIN_PWD = "login_pwd";
    public static final String LOGIN_LOCAL = "login_local";
    public static final String PVSID = "pvsId";

    public static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setAutoLogin(SharedPreferences shared, boolean isAutoLogin) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(AUTO_LOGIN, isAutoLogin);
        editor.commit();
    }

    public static void setLoginName(SharedPreferences shared, String name) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(LOGIN_NAME, name);
        editor.commit();
    }

    public static void setLoginPwd(SharedPreferences shared, String pwd) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(LOGIN_PWD, pwd);
        editor.commit();
    }

    public static void setLoginLocal(SharedPreferences shared, boolean isLocal) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(LOGIN_LOCAL, isLocal);
        editor.commit();
    }

    /**
     * Stored as an int, so it must be read back with getInt.
     */
    public static void setPvsId(SharedPreferences shared, int pvsId) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(PVSID, pvsId);
        editor.commit();
    }


}
