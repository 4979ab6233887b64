/*
 * Callback contract through which results reach the engine layer, with one method per SDK feature
 * such as init, share, saved data, ads, pay and download; every method receives its result as a
 * single JSON string rather than typed arguments.
 */
package com.jaltano.bnsmallsdk.sdk;

/**
 * 引擎层回调，结果为 JSON 字符串 {"code":…,"data":…}
 */
public interface BnEngineCallBack {
    void sdkInitCallBack(String result);

    void sdkShareCallBack(String result);

    void sdkSaveDataCallBack(String result);

    void sdkGetDataCallBack(String result);

    void sdkForceUpDataCallBack(String result);

    void sdkGetSerivceGameDataCallBack(String result);

    void sdkNetworkStateCallBack(String result);

    void sdkGetServiceTimeCallBack(String result);

    void sdkOnOfflineListenerCallBack(String result);

    void sdkLoadingAdCallBack(String result);

    void sdkAdCallBack(String result);

    void setOnRepairListenerCallBack(String result);

    void sdkPayCallBack(String result);

    void sdkDownloadCallBack(String result);
}
