/*
 * Lazily created singleton around one SharedPreferences file that holds app flags and the stored
 * user name and password. The first context passed to getInstance is the one kept, and later
 * contexts are ignored. Each setter writes through one shared Editor and commits synchronously.
 * The getters default to true for first run, false for the other flags, and "" for strings.
 */
package com.lanrefen.healson.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Config {
    /**
     * Key names inside the "hconfig" preferences file.
     */
    public final String FIRST_RUN = "frun";
    public final String LOGIN = "login";
    public final String REGISTER_STATUS = "rstatus";
    public final String UNAME = "usrname";
    public final String UPWD = "usrpwd";

    private Context mContext;
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    private final String NAME = "hconfig";
    private static Config mConfigPre;

    private Config(Context context) {
        mContext = context.getApplicationContext();

        // Above GINGERBREAD_MR1 the file is opened with MODE_MULTI_PROCESS, so reads can see
        // writes made by other processes. Older versions use MODE_PRIVATE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
        } else {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        // This single editor is reused by every setter, and each setter commits right after its
        // put.
        mEditor = mPreference.edit();
    }

    public static Config getInstance(Context context) {
        if (null == mConfigPre) mConfigPre = new Config(context);
        return mConfigPre;
    }

    public void setConfigChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreference.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setFirstRun(boolean isFirstRun) {
        mEditor.putBoolean(FIRST_RUN, isFirstRun);
        mEditor.commit();
    }

    /**
     * Returns true until setFirstRun(false) has been committed.
     */
    public boolean isFirstRun() {
        return mPreference.getBoolean(FIRST_RUN, true);
    }

    public void setLoadStatus(boolean isLoad){
        mEditor.putBoolean(LOGIN, isLoad);
        mEditor.commit();
    }

    public boolean isLoadSuccess(){
        return mPreference.getBoolean(LOGIN, false);
    }

    public void setRegister(boolean isRegister){
        mEditor.putBoolean(REGISTER_STATUS, isRegister);
        mEditor.commit();
    }

    public boolean isRegistered(){
        return mPreference.getBoolean(REGISTER_STATUS, false);
    }

    public void setUsrName(String usrName){
        mEditor.putString(UNAME, usrName);
        mEditor.commit();
    }

    public String getUsrName(){
        return mPreference.getString(UNAME, "");
    }

    public void setUsrPwd(String usrPwd){
        mEditor.putString(UPWD, usrPwd);
        mEditor.commit();
    }

    public String getUsrPwd(){
        return mPreference.getString(UPWD, "");
    }
}
