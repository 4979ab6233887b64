/*
 * Sets up CrashReport crash reporting with a strategy built from SDK info, the package name and a
 * crash callback. It tags reports with the channel login UID once one exists and forwards caught
 * throwables as handled reports. init configures the reporter that login, queryId and crash then
 * act on. Each method catches its own exceptions, so a reporting failure does not reach the
 * caller.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyUtils {

    public static void init(Context context) {
        BnLog.easyLog("BuglyUtils", "init bugly");
        try {
            // The strategy gathers the channel, version, package name and crash callback before
            // initCrashReport reads it, so all of these setters have to run before that call.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(SdkManager.getInstance().getSdkInfo().appId);
            strategy.setAppChannel(SdkManager.getInstance().getSdkInfo().xmlChannel);
            strategy.setAppVersion("3.1.8.1");
            strategy.setAppPackageName(context.getPackageName());
            strategy.setEnableUserInfo(true);
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    if (BnSdkData.getInstance().getUserInfo() != null) {
                        Map<String, Object> userInfo = BnSdkData.getInstance().getUserInfo();
                        Map<String, String> resMap = new HashMap<>();
                        for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
                            resMap.put(entry.getKey(), entry.getValue() + "");
                        }
                        return resMap;
                    }
                    return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                }
            });
            CrashReport.initCrashReport(context, getBuglyId(), true, strategy);
        } catch (Exception e) {
            BnLog.easyErrorLog("BuglyUtils", "init bugly error: " + e.getMessage());
        }
    }

    /**
     * Never returns null or empty. A missing or empty manifest entry, or any exception during the
     * lookup, resolves to the fixed fallback ID.
     */
    private static String getBuglyId() {
        String defBuglyId = "YOUR_BUGLY_APP_ID";
        String buglyId = "";
        try {
            buglyId = ManifestUtils.get("YH_BUGLY_ID");
            if (TextUtils.isEmpty(buglyId)) {
                buglyId = defBuglyId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            buglyId = defBuglyId;
        }
        return buglyId;
    }

    public static void login() {
        BnLog.easyLog("BuglyUtils", "login bugly");
        try {
            // Returns without tagging when there is no channel login or its UID is empty, so the
            // reporter keeps whatever user ID it already had.
            if (BnSdkData.getInstance().getChannelLoginEntity() == null
                    || TextUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
                BnLog.easyLog("BuglyUtils", "login bugly, uid is null");
                return;
            }
            if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
                CrashReport.setUserId(BnSdkData.getInstance().getChannelLoginEntity().getUid());
            }
        } catch (Exception e) {
            BnLog.easyErrorLog("BuglyUtils", "login bugly error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void queryId() {
        String appID = "";
        try {
            // If this call throws, appID stays empty and the log shows an empty ID.
            appID = CrashReport.getAppID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BnLog.easyLog("BuglyUtils", "the bugly id is:" + appID);
    }

    public static void crash(Throwable t) {
        try {
            // Reports t as a handled exception rather than a crash. Failures inside the reporter
            // are only printed.
            CrashReport.postCatchedException(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
