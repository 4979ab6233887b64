/*
 * Bridges the Cocos JavaScript game layer and BnEngineAdapter for sharing, saved data, network
 * state, ads, payment and downloads. Static request methods forward their string arguments
 * unchanged. Results return through bnEngineCallBack, registered by init, whose methods pass each
 * result to callbackToGame to evaluate SdkHelper.<name>_callback('<escaped result>') on the Cocos
 * GL thread. Besides forwarding, the init callback, the ad request and the ad callback send
 * numbered events through LRUtil.sendLongrui with the platform app ID and channel. They gate some
 * of these events with LRUtil's first-time checks and store dates under SharedPreferencesUtil
 * keys.
 */
package sdk;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bytedance.applog.GameReportHelper;
import com.jaltano.bnsmallsdk.sdk.BnEngineAdapter;
import com.jaltano.bnsmallsdk.sdk.BnEngineCallBack;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.utils.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cocos2dx.javascript.longrui.LRUtil;
import org.cocos2dx.javascript.longrui.SharedPreferencesUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BnSdkAdapter {

    /**
     * Sent as code_id in the event map of both the ad request and the ad callback.
     */
    private static final String CSJ_AD_CODE = "YOUR_CSJ_AD_CODE";
    /**
     * Kept only to pass to initEngine; nothing else in the class reads it.
     */
    private static Activity mActivity;


    /**
     * Each method forwards the raw result to an SdkHelper function named after it with a _callback
     * suffix; sdkInitCallBack and sdkAdCallBack also send analytics events.
     */
    private static BnEngineCallBack bnEngineCallBack = new BnEngineCallBack() {
        /**
         * sdk初始化返回回调
         *
         * @param result
         */

        @Override
        public void sdkInitCallBack(final String result) {
            callbackToGame("sdkInit_callback",result);
            // The register event is reported on every init callback; only the LRUtil event below
            // is gated by a first-login check.
            GameReportHelper.onEventRegister("register", true);
            LogUtils.e(LRUtil.isNewUser());
            // When LRUtil reports a first login, event type 1 is sent with an empty map and
            // today's date is stored under last_login in yyyy-MM-dd form.
            if (LRUtil.isFirstLogin()) {
                LRUtil.sendLongrui(BN_Platform.getInstance().getAppID(), SdkManager.getInstance().getSdkInfo().xmlChannel, 1,new HashMap<String, Object>());
                SharedPreferencesUtil.getInstance().putString("last_login", TimeUtils.date2String(new Date(System.currentTimeMillis()), new SimpleDateFormat("yyyy-MM-dd")));
            }
        }

        /**
         * 分享返回回调
         *
         * @param result
         */
        @Override
        public void sdkShareCallBack(String result) {
            callbackToGame("sdkShare_callback",result);
        }


        /**
         * 存储数据返回回调
         *
         * @param result
         */
        @Override
        public void sdkSaveDataCallBack(String result) {
            callbackToGame("sdkSaveData_callback",result);
        }


        /**
         * 获取数据返回回调
         *
         * @param result
         */
        @Override
        public void sdkGetDataCallBack(String result) {
            callbackToGame("sdkGetData_callback",result);
        }

        /**
         * 强制更新数据返回回调
         * @param result
         */
        @Override
        public void sdkForceUpDataCallBack(String result) {
            callbackToGame("sdkForceUpData_callback",result);
        }

        /**
         * 获取用户游戏数据返回回调
         * @param result
         */
        @Override
        public void sdkGetSerivceGameDataCallBack(String result) {
            callbackToGame("sdkGetSerivceGameData_callback",result);
        }

        /**
         * 获取网络状态返回回调
         * @param result
         *
         */
        @Override
        public void sdkNetworkStateCallBack(String result) {
            callbackToGame("sdkNetworkState_callback",result);
        }
        @Override
        public void sdkGetServiceTimeCallBack(String result) {
            callbackToGame("sdkGetServiceTime_callback",result);
        }

        /**
         * 红点监听返回回调
         * @param result
         *
         */
        @Override
        public void sdkOnOfflineListenerCallBack(String result) {
            callbackToGame("sdkOnOfflineListener_callback",result);
        }

        /**
         * 加载广告返回回调
         *
         * @param result
         */
        @Override
        public void sdkLoadingAdCallBack(String result) {
            callbackToGame("sdkLoadingAd_callback", result);

        }

        /**
         * 播放广告返回回调
         *
         * @param result
         */
        @Override
        public void sdkAdCallBack(String result) {
            callbackToGame("sdkAd_callback", result);
            // The result is forwarded to the game before parsing, so a result that is not JSON or
            // has no integer code still reaches SdkHelper and only skips the events.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Only code 2 sends events: type 6 when LRUtil reports a first ad show, which also
                // stores today's date under last_ad_show, and type 8 every time.
                if (code==2){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("type", "激励视频");
                    map.put("code_id", CSJ_AD_CODE);
                    map.put("platform", "穿山甲");

                    if (LRUtil.isFirstAdShow()) {

                        LRUtil.sendLongrui(BN_Platform.getInstance().getAppID(), SdkManager.getInstance().getSdkInfo().xmlChannel, 6, map);
                        SharedPreferencesUtil.getInstance().putString("last_ad_show", TimeUtils.date2String(new Date(System.currentTimeMillis()), new SimpleDateFormat("yyyy-MM-dd")));
                    }
                    LRUtil.sendLongrui(BN_Platform.getInstance().getAppID(), SdkManager.getInstance().getSdkInfo().xmlChannel, 8, map);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 广告加载失败回调
         *
         * @param result
         */
        @Override
        public void setOnRepairListenerCallBack(String result) {
            callbackToGame("setOnRepairListener_callback", result);
        }

        /**
         * 支付返回回调
         *
         * @param result
         */
        @Override
        public void sdkPayCallBack(String result) {
            callbackToGame("sdkPay_callback", result);
        }

        /**
         * 下载返回回调
         * @param result
         */
        @Override
        public void sdkDownloadCallBack(String result) {
            callbackToGame("sdkDownload_callback", result);
        }
    };


    // 注册回调的接口
    public static void init(Activity activity){
        // Stores the Activity and hands bnEngineCallBack to the engine; this is the only place the
        // callback object is passed on.
        mActivity = activity;
        BnEngineAdapter.getInstance().initEngine(mActivity, bnEngineCallBack);
    }

    private static void showLog(String text) {
        Log.v("BN_DEBUG", "[BnSdkAdapter] " + text);
    }

    public static void sdkInit(String params) {
        showLog("start sdkInit");

        BnEngineAdapter.getInstance().sdkInit(params);
    }

    public static void sdkShare(String params) {
        // Like the other request methods below, this forwards params unchanged; any result arrives
        // through the matching bnEngineCallBack method.
        BnEngineAdapter.getInstance().sdkShare(params);
    }

    public static void sdkCustomAction(String params) {
        BnEngineAdapter.getInstance().sdkCustomAction(params);
    }

    public static void sdkShake(String params) {
        BnEngineAdapter.getInstance().sdkShake(params);
    }

    public static void sdkSaveData(String params) {
        BnEngineAdapter.getInstance().sdkSaveData(params);
    }

    public static void sdkGetData() {
        BnEngineAdapter.getInstance().sdkGetData();
    }

    public static void sdkForceUpData(String params) {
        BnEngineAdapter.getInstance().sdkForceUpData(params);
    }

    public static void sdkGetSerivceGameData(String params) {
        BnEngineAdapter.getInstance().sdkGetSerivceGameData(params);
    }

    public static void sdkOpenOutsideApp(String params) {
        BnEngineAdapter.getInstance().sdkOpenOutsideApp(params);
    }


    public static void sdkNetworkState(){
        BnEngineAdapter.getInstance().sdkNetworkState();
    }

    public static void sdkGetServiceTime(){
        BnEngineAdapter.getInstance().sdkGetServiceTime();
    }

    public static void sdkOnOfflineListener(){
        BnEngineAdapter.getInstance().sdkOnOfflineListener();
    }


    public static void sdkLoadingAd(String params) {
        BnEngineAdapter.getInstance().sdkLoadingAd(params);
    }

    public static void sdkAd(String params) {
        BnEngineAdapter.getInstance().sdkAd(params);

        // These events are sent when the ad is requested, whatever the callback later reports. The
        // same three-entry map goes with type 5, sent when LRUtil reports a first ad click along
        // with a date stored under last_ad_click, and with type 7, sent on every call.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "激励视频");
        map.put("code_id", CSJ_AD_CODE);
        map.put("platform", "穿山甲");

        if (LRUtil.isFirstAdClick()) {
            LRUtil.sendLongrui(BN_Platform.getInstance().getAppID(), SdkManager.getInstance().getSdkInfo().xmlChannel, 5,map);
            SharedPreferencesUtil.getInstance().putString("last_ad_click", TimeUtils.date2String(new Date(System.currentTimeMillis()), new SimpleDateFormat("yyyy-MM-dd")));
        }
        LRUtil.sendLongrui(BN_Platform.getInstance().getAppID(), SdkManager.getInstance().getSdkInfo().xmlChannel, 7,map);
    }

    public static void setOnRepairListener() {
        BnEngineAdapter.getInstance().setOnRepairListener();
    }

    // 无后续回调
    public static void sdkSendProduct(String params) {


        // bnEngineCallBack has no method for this request, so this class sends no SdkHelper
        // callback for it.
        BnEngineAdapter.getInstance().sdkSendProduct(params);
    }

    public static void sdkPay(String params) {

        // Forwards only; unlike BnOlSdkAdapter.sdkPay, no amount is parsed and no purchase is
        // reported here.
        BnEngineAdapter.getInstance().sdkPay(params);

    }

    public static void sdkDownload(String params) {

        BnEngineAdapter.getInstance().sdkDownload(params);

    }

    private static void callbackToGame(final String funName, final String data) {

        // Posts onto the Cocos GL thread, where the JavaScript bridge evaluates script; a pay
        // result {"code":1} produces SdkHelper.sdkPay_callback('{"code":1}').
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                showLog("callbackToGame " + funName);
                showLog("测试结果数据 " + data);
                Cocos2dxJavascriptJavaBridge.evalString(
                        "SdkHelper." + funName + "('" + escapeForJs(data) + "')");
            }
        });
    }

    // 转义数据，使其保持在JS单引号字符串内
    private static String escapeForJs(String text) {
        // Null stays null, which concatenation in callbackToGame turns into the text null inside
        // the quotes.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes and line breaks are escaped, so the backslashes
        // those steps add are not doubled again; it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
