/*
 * Stores SDK flags and counters in the private "bn_sdk" preferences file through
 * ProxyApplication.context, so that context must be set before any call. Missing keys read as 0 or
 * false. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class SharePreUtils {

    private static SharedPreferences getPreferences() {
        return ProxyApplication.context.getSharedPreferences("bn_sdk", Context.MODE_PRIVATE);
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
