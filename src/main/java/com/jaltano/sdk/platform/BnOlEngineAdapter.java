package com.jaltano.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.ChannelLoginEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BuglyUtils;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 游戏层 JSON 请求 → BN_Platform，结果以 JSON 回调
 */
public class BnOlEngineAdapter {

    private static final String TAG = "BnOlEngineAdapter";
    private static final String MSG_JSON_ERROR = "参数格式错误";
    private static volatile BnOlEngineAdapter bnOlEngineAdapter;
    private Activity activity;
    private BnOlEngineCallBack callBack;

    public static BnOlEngineAdapter getInstance() {
        if (bnOlEngineAdapter == null) {
            synchronized (BnOlEngineAdapter.class) {
                if (bnOlEngineAdapter == null) {
                    bnOlEngineAdapter = new BnOlEngineAdapter();
                }
            }
        }
        return bnOlEngineAdapter;
    }

    public void initEngine(Activity activity, BnOlEngineCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void sdkInit(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            BN_Platform.getInstance().init(activity, jsonObject.optInt("orientation", 7),
                    jsonObject.optBoolean("is_debug"), result -> callBack.sdkInitCallBack(result));
        } catch (JSONException e) {
            callBack.sdkInitCallBack(BN_Platform.json("code", 0, "msg", MSG_JSON_ERROR));
        }
    }

    public void sdkLogin() {
        BN_Platform.getInstance().login(result -> callBack.sdkLoginCallBack(result));
    }

    /**
     * 游戏服务端验证后的用户信息，如 {"uid":"…"}
     */
    public void sdkLoginRsp(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String uid = jsonObject.optString("uid");
            if (TextUtils.isEmpty(uid)) {
                callBack.sdkLoginRspCallBack(BN_Platform.json("code", 0, "msg", "登录验证失败，缺少uid"));
                return;
            }
            BnSdkData.getInstance().setChannelLoginEntity(new ChannelLoginEntity(uid));
            BuglyUtils.login();
            callBack.sdkLoginRspCallBack(BN_Platform.json("code", 1, "msg", "登录验证成功", "uid", uid));
        } catch (JSONException e) {
            callBack.sdkLoginRspCallBack(BN_Platform.json("code", 0, "msg", MSG_JSON_ERROR));
        }
    }

    public void sdkLogout() {
        BnSdkData.getInstance().setChannelLoginEntity(null);
        callBack.sdkLogoutCallBack(BN_Platform.json("code", 1, "msg", "注销成功"));
    }

    public void sdkPay(String params) {
        try {
            BN_Platform.getInstance().pay(new JSONObject(params).optInt("amount"),
                    result -> callBack.sdkPayCallBack(result));
        } catch (JSONException e) {
            callBack.sdkPayCallBack(BN_Platform.json("code", 0, "msg", MSG_JSON_ERROR));
        }
    }

    public void sdkCreateRole(String params) {
        putRole("sdkCreateRole", params);
    }

    public void sdkUpdateRole(String params) {
        putRole("sdkUpdateRole", params);
    }

    public void sdkInitRole(String params) {
        putRole("sdkInitRole", params);
    }

    private void putRole(String action, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> info = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                info.put(key, jsonObject.get(key));
            }
            BnSdkData.getInstance().putUserInfo(info);
            BnLog.easyLog(TAG, action + " " + info);
        } catch (Exception e) {
            BnLog.easyErrorLog(TAG, action + " 参数格式错误 " + params);
        }
    }

    public void sdkGetGameId() {
        callBack.sdkGetGameIdCallBack(BN_Platform.json("code", 1, "msg", "获取成功",
                "game_id", SdkManager.getInstance().getSdkInfo().gameId));
    }

    public void sdkGetChannelID() {
        callBack.sdkGetChannelIDCallBack(BN_Platform.json("code", 1, "msg", "获取成功",
                "channel_id", SdkManager.getInstance().getSdkInfo().channelId));
    }

    public void sdkGetAppId() {
        callBack.sdkGetAppIdCallBack(BN_Platform.json("code", 1, "msg", "获取成功",
                "app_id", SdkManager.getInstance().getSdkInfo().appId));
    }

    public void sdkGetAppInfo() {
        SdkManager.SdkInfo info = SdkManager.getInstance().getSdkInfo();
        callBack.sdkGetAppInfo(BN_Platform.json("code", 1, "msg", "获取成功", "app_id", info.appId,
                "game_id", info.gameId, "channel_id", info.channelId, "package_name", info.packageName));
    }
}
