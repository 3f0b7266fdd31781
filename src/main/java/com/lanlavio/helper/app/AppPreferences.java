/*
 * Wraps one private SharedPreferences file named at construction. Each put writes a single key
 * with commit, and getHistory turns a comma-joined string into a list.
 */
package com.lanlavio.helper.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences file of the application (AppApplication.INSTANCE must be set before use).
 */
public class AppPreferences {

    private static final String HISTORY = "history";

    private final SharedPreferences preferences;

    public AppPreferences(String fileName) {
        // INSTANCE is read here, so an AppPreferences created before the application sets it
        // throws a NullPointerException.
        preferences = AppApplication.INSTANCE.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is stored; the
        // boolean it returns is dropped, as in the other put methods.
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * A null set removes the key.
     */
    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).commit();
    }

    /**
     * The search history, kept comma-separated under "history"; the list returned can be changed.
     */
    public List<String> getHistory() {
        List<String> historys = new ArrayList<String>();
        String str = getString(HISTORY, "");
        if (!str.equals("")) {
            // split keeps inner empty strings but drops trailing ones, so "a,,b," yields [a, "",
            // b]; an entry can never itself contain a comma.
            historys.addAll(Arrays.asList(str.split(",")));
        }
        return historys;
    }
}
