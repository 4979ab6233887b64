/*
 * Holds one listener and forwards bundles sent by the plugin to it. onAction ignores null bundles
 * and bundles without BI_CODE, and for code 400002 passes the bundle's code string to the
 * registered OnWxLoginResult. Setting a new listener replaces the previous one.
 */
package com.jaltano.bn.utils;

import android.os.Bundle;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 本类作为插件回调的缓存
 */
public class PluginSubject {

    private static volatile PluginSubject pluginSubject;
    /**
     * Holds only one listener. When it is null, results are dropped.
     */
    private OnWxLoginResult onWxLoginResult;

    public PluginSubject() {
    }

    public static PluginSubject getInstance() {
        if(pluginSubject == null) {
            synchronized (PluginSubject.class) {
                if(pluginSubject == null) {
                    pluginSubject = new PluginSubject();
                }
            }
        }
        return pluginSubject;
    }

    /**
     * 接收信息
     */
    public void onAction(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        if(!bundle.containsKey("BI_CODE")) {
            return;
        }
        BnLog.easyLog("PluginSubject", "p");
        // Bundles with any other BI_CODE are ignored.
        if(bundle.getInt("BI_CODE") == 400002) {
            String code = bundle.getString("code");
            if(onWxLoginResult != null) {
                onWxLoginResult.onWxLoginResult(code);
            }
        }
    }


    /**
     * 回调方法设置监听
     */
    public void setOnWxLoginResult(OnWxLoginResult onWxLoginResult) {
        this.onWxLoginResult = onWxLoginResult;
    }

    /**
     * 获取微信code
     */
    public interface OnWxLoginResult {
        void onWxLoginResult(String code);
    }

}
