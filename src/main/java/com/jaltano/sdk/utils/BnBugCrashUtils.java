/*
 * Starts the native crash-catching library with the app ID, channel, SDK version and domain. Once
 * its init callback reports code 1, it starts the error-stack upload with the same app ID. Event
 * uploads build a fresh CrashInitData for each call, tagged "err" or "aiaperr", and carry the
 * logged-in UID when there is one. getErrorStack caps exception traces at a fixed length. Failures
 * are caught and logged under the BN_DEBUG tag.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.sdk.entity.BnBaseEntity;
import com.jaltano.sdk.entity.BnSdkData;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class BnBugCrashUtils {

    private static void showLog(String msg) {
        Log.v("BN_DEBUG", "[BnBugCrashUtils] " + msg);
    }

    public static void init(Context context) {
        try {
            String appId = "";
            // The manifest key read for the app ID depends on isFx. The value chosen here is also
            // the one passed to the stack upload.
            if (SdkManager.getInstance().isFx()) {
                appId = ManifestUtils.get(context, "BN_APPID");
            } else {
                appId = ManifestUtils.get(context, "YH_APP_ID"); //应用的APPID
            }
            String channelFromMeta = BnFileUtils.getMetaInfFile(context,
                    "bn_channel.txt");

            // A non-empty bn_channel.txt from META-INF takes precedence over the manifest channel
            // entry.
            String channel = TextUtils.isEmpty(channelFromMeta) ?
                    ManifestUtils.get(context, "JUNHAI Channel") : channelFromMeta;
            showLog("will init bn bug crash");
            // appId is reassigned above, so it is not effectively final. This copy lets the
            // anonymous callback capture it.
            final String finalAppId = appId;
            // Configures the shared CrashInitData instance through chained setters. uploadEvent
            // builds its own instance instead, so event uploads leave these init values untouched.
            BnCrashLib.getInstance().init(context, CrashInitData.getInstance().setAppId(appId)
                            .setBis("gnapp").setCh(channel).setSdkv("3.1.8.1")
                            .setDoMain(BnBaseEntity.SDK_TJ_DOMAIN_NAME),
                    new CCallback() {
                        @Override
                        public void onFinished(int code, String msg) {
                            showLog("init bn bug crash result " + code + " " + msg);
                            // Only result code 1 starts the stack upload. Any other code is just
                            // logged.
                            if (code == 1){
                                try {
                                    startCrash(finalAppId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("init bn bug crash error " + e.getMessage());
        }
    }

    /**
     * Exceptions from the upload call propagate to the init callback, which catches and prints
     * them.
     */
    private static void startCrash(String appID) throws Exception{
        BnCrashLib.getInstance().doErrStackUpload(appID, (code, msg) -> showLog("bn bug crash " + code + " " + msg));
    }

    /**
     * 上传错误统计
     * @param className 自定义的类名
     * @param msg 具体信息
     */
    public static void uploadEvent(String className, String msg) {
        uploadEvent(className, msg, "err");
    }

    /**
     * 上传支付错误
     * @param className 自定义的类名
     * @param msg 具体信息
     */
    public static void uploadPayEvent(String className, String msg) {
        uploadEvent(className, msg, "aiaperr");
    }

    public static void uploadEvent(String className, String msg, String event){
        try {
            // Events sent before channel login carry an empty UID.
            String uid = BnSdkData.getInstance().getChannelLoginEntity() != null ?
                    BnSdkData.getInstance().getChannelLoginEntity().getUid() : "";
            // App ID and channel here come from SdkManager's sdk info, not from the manifest and
            // META-INF lookups that init uses.
            CrashInitData data = new CrashInitData().setBis("gnapp")
                    .setAppId(SdkManager.getInstance().getSdkInfo().appId)
                    .setEvent(event).setMsg(msg).setUid(uid).setSdkv("3.1.8.1")
                    .setCls(className).setCh(SdkManager.getInstance().getSdkInfo().xmlChannel)
                    .setDoMain(BnBaseEntity.SDK_TJ_DOMAIN_NAME);
            BnCrashLib.getInstance().doErrUploadEvent(ProxyApplication.context, data, false,
                    new CCallback() {
                @Override
                public void onFinished(int code, String message) {
                    showLog("bn event bug crash " + code + " " + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("event bn bug crash error " + e.getMessage());
        }
    }

    public static String getErrorStack(Exception e){
        String stack = Log.getStackTraceString(e);
        // Caps the trace at 1024 characters, so a 3000-character trace returns its first 1024. A
        // null exception gives an empty string from Log.getStackTraceString.
        if (!TextUtils.isEmpty(stack) && stack.length()>1024){
            return stack.substring(0, 1024);
        }
        return stack;
    }
}
