/*
 * Reads application meta-data from AndroidManifest as strings and returns "" whenever the key is
 * absent or the lookup fails. The one-argument form uses the context saved by ProxyApplication.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

/**
 * 读取 AndroidManifest 的 meta-data
 */
public class ManifestUtils {

    public static String get(String key) {
        return get(ProxyApplication.context, key);
    }

    public static String get(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            // Non-string values go through String.valueOf, so an integer meta-data value 123 comes
            // back as "123".
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
