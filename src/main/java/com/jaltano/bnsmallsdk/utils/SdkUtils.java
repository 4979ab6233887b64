package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

public class SdkUtils {

    /**
     * SDK总开关，manifest 中 BN_ALL_SWITCH 配置为 false 时关闭，默认开启
     */
    public static boolean getAllSwitch() {
        try {
            Context context = BnSmallManager.getInstance().getApplicationContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("BN_ALL_SWITCH")) {
                return !"false".equals(String.valueOf(info.metaData.get("BN_ALL_SWITCH")));
            }
        } catch (Exception e) {
            SmallLog.show("SdkUtils", "get switch error " + e.getMessage());
        }
        return true;
    }
}
