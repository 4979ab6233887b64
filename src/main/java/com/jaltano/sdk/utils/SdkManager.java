/*
 * Holds the SDK configuration read at startup. init fills one shared SdkInfo from manifest
 * meta-data and from the APK's META-INF, and getSdkInfo hands out that same mutable object. Its
 * fields stay null until init has run.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 平台SDK配置，启动时从 AndroidManifest 读取
 */
public class SdkManager {

    private static volatile SdkManager sdkManager;
    private final SdkInfo sdkInfo = new SdkInfo();

    public static SdkManager getInstance() {
        if (sdkManager == null) {
            synchronized (SdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new SdkManager();
                }
            }
        }
        return sdkManager;
    }

    public void init(Context context) {
        // isFx looks up BN_APPID through ProxyApplication.context, not through the context given
        // here. A package with BN_APPID set takes its app id from it; any other takes YH_APP_ID.
        sdkInfo.appId = isFx() ? ManifestUtils.get(context, "BN_APPID") : ManifestUtils.get(context, "YH_APP_ID");
        sdkInfo.gameId = ManifestUtils.get(context, "YH_GAME_ID");
        sdkInfo.channelId = ManifestUtils.get(context, "YH_CHANNEL_ID");
        String channelFromMeta = BnFileUtils.getMetaInfFile(context, "bn_channel.txt");
        // The channel in META-INF/bn_channel.txt wins. The "JUNHAI Channel" meta-data is used only
        // when that entry is absent or empty.
        sdkInfo.xmlChannel = TextUtils.isEmpty(channelFromMeta) ? ManifestUtils.get(context, "JUNHAI Channel") : channelFromMeta;
        sdkInfo.packageName = context.getPackageName();
        BnLog.easyLog("SdkManager", "init appId=" + sdkInfo.appId + " channel=" + sdkInfo.xmlChannel);
    }

    public SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    /**
     * 配置了 BN_APPID 的为分发包
     */
    public boolean isFx() {
        return !TextUtils.isEmpty(ManifestUtils.get("BN_APPID"));
    }

    public static class SdkInfo {
        public String appId;
        public String gameId;
        public String channelId;
        public String xmlChannel;
        public String packageName;
    }
}
