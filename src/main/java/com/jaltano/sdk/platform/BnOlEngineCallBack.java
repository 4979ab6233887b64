package com.jaltano.sdk.platform;

/**
 * 平台SDK结果回调，result 为 JSON
 */
public interface BnOlEngineCallBack {

    void sdkInitCallBack(String result);

    void sdkLoginCallBack(String result);

    void sdkLoginRspCallBack(String result);

    void sdkLogoutCallBack(String result);

    void sdkPayCallBack(String result);

    void sdkGetGameIdCallBack(String result);

    void sdkGetChannelIDCallBack(String result);

    void sdkGetAppIdCallBack(String result);

    void sdkGetAppInfo(String result);
}
