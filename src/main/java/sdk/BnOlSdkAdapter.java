/*
 * Bridges the Cocos JavaScript game layer and BnOlEngineAdapter for init, login, payment, role and
 * app-info calls. Static request methods log and forward their JSON string arguments, filling
 * defaults for empty init or login-response data. Results come back through bnOlEngineCallBack,
 * registered by init, which hands each result string to callbackToGame to evaluate
 * SdkHelper.<name>_callback_Ol('<escaped result>') on the Cocos GL thread. sdkPay and the pay
 * callback share the static amount field so a successful payment can be reported to
 * GameReportHelper with its value.
 */
package sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.applog.GameReportHelper;
import com.jaltano.sdk.platform.BnOlEngineAdapter;
import com.jaltano.sdk.platform.BnOlEngineCallBack;
import com.jaltano.sdk.utils.SdkManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏与客户端交互类
 *
 */

public class BnOlSdkAdapter {
    private static Activity mActivity;

    /**
     * Each method forwards the raw result string unchanged to an SdkHelper function named after
     * the callback with a _callback_Ol suffix; only the pay callback does further work.
     */
    private static BnOlEngineCallBack bnOlEngineCallBack = new BnOlEngineCallBack() {
        /**
         * sdk初始化返回回调
         *
         * @param result
         */
        @Override
        public void sdkInitCallBack(final String result) {

            showLog("sdkInit callback");
            callbackToGame("sdkInit_callback_Ol",result);
        }

        /**
         * sdk登录返回回调
         *
         * @param result
         */
        @Override
        public void sdkLoginCallBack(final String result) {
            // 返回游戏层
            showLog("sdkLogin callback");
            callbackToGame("sdkLogin_callback_Ol",result);
            LogUtils.i("登录成功回调："+result);

        }

        /**
         * 二次验证返回回调
         *
         * @param result
         */
        @Override
        public void sdkLoginRspCallBack(String result) {
            // 返回游戏层
            showLog("sdkLoginRsp callback");
            callbackToGame("sdkLoginRsp_callback_Ol",result);
            LogUtils.i("登录成功回调(二次验证)："+result);
        }
        /**
         * 注销返回回调
         *
         * @param result
         */
        @Override
        public void sdkLogoutCallBack(String result) {

            showLog("sdkLogout callback");
            callbackToGame("sdkLogout_callback_Ol",result);
        }

        /**
         * 支付返回回调
         *
         * @param result
         */
        @Override
        public void sdkPayCallBack(String result) {

            showLog("sdkPay callback");
            callbackToGame("sdkPay_callback_Ol",result);
            // The game is notified before parsing, so a result that is not JSON or lacks an
            // integer code still reaches SdkHelper and only skips the purchase report.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Only code 32 triggers the report; amount is whatever sdkPay last stored, and it
                // is 0 if no payment has been parsed yet.
                if (code== 32) {
                    Log.d("LrSdk", "pay success.amount=" + amount);
                    GameReportHelper.onEventPurchase("gift", "gift", "001", 1, "money", "¥", true, amount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 返回gameId
         *
         * @param result
         */
        @Override
        public void sdkGetGameIdCallBack(String result) {

            showLog("sdkGetGameId callback");
            callbackToGame("sdkGetGameId_callback_Ol",result);

        }

        /**
         * 返回sdk渠道ID
         *
         * @param result
         */
        @Override
        public void sdkGetChannelIDCallBack(String result) {

            showLog("sdkGetChannelID callback");
            callbackToGame("sdkGetChannelID_callback_Ol",result);
        }


        @Override
        public void sdkGetAppIdCallBack(String result) {

            showLog("sdkGetAppId callback");
            callbackToGame("sdkGetAppId_callback_Ol",result);
        }

        /**
         * 返回sdk渠道ID、gameid、 appid、包名
         *
         * @param result
         */
        @Override
        public void sdkGetAppInfo(String result) {

            showLog("sdkGetAppInfo callback");
            callbackToGame("sdkGetAppInfo_callback_Ol",result);
        }
    };

    /**
     * Written by sdkPay and read by sdkPayCallBack; holds the last parsed amount divided by 100.
     */
    private static int amount;


    // 注册回调的接口
    public static void init(Activity activity){
        mActivity = activity;
        BnOlEngineAdapter.getInstance().initEngine(mActivity, bnOlEngineCallBack);
    }

    private static void showLog(String text) {
        Log.v("BN_DEBUG", "[BnOlSdkAdapter] " + text);
    }

    public static void sdkInit(String initData) {
        showLog("start sdkInit");
        // An empty or null initData is replaced by the default object
        // {"orientation":7,"is_debug":true}; a non-empty string is passed through without
        // validation.
        if (TextUtils.isEmpty(initData)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orientation", 7);
                jsonObject.put("is_debug", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initData = jsonObject.toString();
        }

        BnOlEngineAdapter.getInstance().sdkInit(initData);
    }


    public static void sdkLogin() {
        showLog("start sdkLogin");

        BnOlEngineAdapter.getInstance().sdkLogin();

    }

    /**
     * @param loginRspData
     */
    public static void sdkLoginRsp(String loginRspData) {
        showLog("start sdkLoginRsp");

        // Empty or null response data becomes the empty JSON object text {}, so the engine never
        // receives null or an empty string here.
        if (TextUtils.isEmpty(loginRspData)) {
            loginRspData = new JSONObject().toString();
        }

        BnOlEngineAdapter.getInstance().sdkLoginRsp(loginRspData);
    }

    public static void sdkLogout() {
        showLog("start sdkLogout");
        BnOlEngineAdapter.getInstance().sdkLogout();
    }

    public static void sdkPay(String params) {
        showLog("start sdkPay");

        BnOlEngineAdapter.getInstance().sdkPay(params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Integer division drops the remainder: an amount of 650 becomes 6. If params is not
            // JSON or has no integer amount, the exception is caught and the previous amount
            // stays.
            amount = jsonObject.getInt("amount")/100;
            Log.d("LrSdk",String.valueOf(amount));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 无后续
    public static void sdkCreateRole(String params) {

        showLog("start sdkCreateRole");
        BnOlEngineAdapter.getInstance().sdkCreateRole(params);
    }

    public static void sdkUpdateRole(String params) {

        showLog("start sdkUpdateRole");
        BnOlEngineAdapter.getInstance().sdkUpdateRole(params);
    }

    public static void sdkInitRole(String params) {
        showLog("start sdkInitRole");
        BnOlEngineAdapter.getInstance().sdkInitRole(params);
    }

    // 提供gameId接口
    public static void sdkGetGameId(){
        showLog("start sdkGetGameId");
        BnOlEngineAdapter.getInstance().sdkGetGameId();
    }

    // 提供渠道ID接口
    public static void sdkGetChannelID() {
        showLog("start sdkGetChannelID");
        BnOlEngineAdapter.getInstance().sdkGetChannelID();
    }
    // 获取APP id
    public static void sdkGetAppId(){
        showLog("start sdkGetAppId");
        BnOlEngineAdapter.getInstance().sdkGetAppId();
    }

    // 获取渠道
    public static String getXmlChannel(){
        // Unlike the other getters, which answer through callbacks, this reads the channel from
        // SdkManager's info and returns it directly.
        String xmlChannel = SdkManager.getInstance().getSdkInfo().xmlChannel;
        showLog("start getXmlChannel" + xmlChannel);
        return xmlChannel;
    }

    // 获取APPid、GameId、渠道ID、PackageName
    public static void sdkGetAppInfo(){
        showLog("start sdkGetAppInfo");
        BnOlEngineAdapter.getInstance().sdkGetAppInfo();
    }

    private static void callbackToGame(final String funName,final String data) {
        // Relays the result onto the Cocos GL thread, where the JavaScript bridge evaluates
        // script, building a call such as SdkHelper.sdkLogin_callback_Ol('...') around the escaped
        // data.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                showLog("测试结果数据 " + data);
                Cocos2dxJavascriptJavaBridge.evalString(
                        "SdkHelper." + funName + "('" + escapeForJs(data) + "')");
            }
        });
    }

    // 转义数据，使其保持在JS单引号字符串内
    private static String escapeForJs(String text) {
        // A null result stays null, and string concatenation in callbackToGame then places the
        // text null inside the quotes.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b and a line break becomes the two
        // characters \n.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
