package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.PhoneUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.UUID;

public class DeviceInfoManager {

    private static volatile DeviceInfoManager deviceInfoManager;

    public static DeviceInfoManager getInstance() {
        if (deviceInfoManager == null) {
            synchronized (DeviceInfoManager.class) {
                if (deviceInfoManager == null) {
                    deviceInfoManager = new DeviceInfoManager();
                }
            }
        }
        return deviceInfoManager;
    }

    /**
     * 设备唯一标识，首次生成后保存在本地
     */
    public String getDeviceUUID() {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        String uuid = context.getSharedPreferences("jaltano", Context.MODE_PRIVATE).getString("device_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            context.getSharedPreferences("jaltano", Context.MODE_PRIVATE).edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public String getOS() {
        return "android";
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 未获得电话权限时取不到IMEI
     */
    public String getIMEI() {
        try {
            return PhoneUtils.getIMEI();
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidID() {
        String androidId = Settings.Secure.getString(BnSmallManager.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
