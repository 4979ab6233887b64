/*
 * Process-wide holder of SDK state: the current, application and pay contexts, manifest values,
 * uid and game params, read and written by other classes through the singleton. The application
 * context must be set before the uid can be saved to or loaded from SharedPreferences and before
 * the game version can be looked up.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 小游戏SDK运行数据
 */
public class BnSmallManager {

    private static volatile BnSmallManager bnSmallManager;
    private static final String SDK_VERSION = "1.0.0";

    private Context context;
    private Context applicationContext;
    private Context payContext;
    private HashMap<String, Object> gameParams;
    private String appId;
    private String secret;
    private String junhaiChannel;
    private String uid;
    private int sdkType;

    public static BnSmallManager getInstance() {
        if (bnSmallManager == null) {
            synchronized (BnSmallManager.class) {
                if (bnSmallManager == null) {
                    bnSmallManager = new BnSmallManager();
                }
            }
        }
        return bnSmallManager;
    }

    public Context getContext() {
        // Prefers the last Activity passed to setContext and falls back to the application
        // context, which is null until one of them has been set.
        return context != null ? context : applicationContext;
    }

    public void setContext(Context context) {
        this.context = context;
        // An Activity also fills in the application context when none has been stored yet.
        if (context != null && applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getPayContexy() {
        return payContext;
    }

    public void setPayContext(Context payContext) {
        this.payContext = payContext;
    }

    public void setGameParams(HashMap<String, Object> gameParams) {
        this.gameParams = gameParams;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    public void setJunhaiChannel(String junhaiChannel) {
        this.junhaiChannel = junhaiChannel;
    }

    /**
     * 内存中没有时读取本地保存的uid
     */
    public String getUid() {
        // An empty uid is read back from SharedPreferences, defaulting to an empty string; without
        // an application context the in-memory value, possibly null, is returned.
        if (TextUtils.isEmpty(uid) && applicationContext != null) {
            uid = applicationContext.getSharedPreferences(Constant.FILENAME_JALTANO, Context.MODE_PRIVATE)
                    .getString(Constant.BN_SMALL_UID, "");
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        // Written asynchronously with apply; if the application context is not set yet, the uid
        // lives only in memory.
        if (applicationContext != null) {
            applicationContext.getSharedPreferences(Constant.FILENAME_JALTANO, Context.MODE_PRIVATE)
                    .edit().putString(Constant.BN_SMALL_UID, uid).apply();
        }
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getGameVersion() {
        // Returns an empty string when the package lookup fails, and also when applicationContext
        // is null, because the resulting exception is caught here.
        try {
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getAdid() {
        // Empty when there are no game params or no AD_ID entry; otherwise the entry's string
        // form, so an Integer 42 becomes "42".
        if (gameParams == null || gameParams.get(Constant.AD_ID) == null) {
            return "";
        }
        return String.valueOf(gameParams.get(Constant.AD_ID));
    }
}
