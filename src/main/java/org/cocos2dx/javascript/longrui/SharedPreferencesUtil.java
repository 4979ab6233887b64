/*
 * Thin wrapper around one named SharedPreferences file, kept in a static instance that init
 * creates. getInstance returns null until init runs, and a second init replaces the instance with
 * one for the new name.
 */
package org.cocos2dx.javascript.longrui;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil sharedPreferencesUtil;
    private final SharedPreferences preferences;

    private SharedPreferencesUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String name, int mode) {
        sharedPreferencesUtil = new SharedPreferencesUtil(context.getSharedPreferences(name, mode));
    }

    public static SharedPreferencesUtil getInstance() {
        return sharedPreferencesUtil;
    }

    public void putString(String key, String value) {
        // apply makes the value visible to getString at once and writes it to disk asynchronously.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
