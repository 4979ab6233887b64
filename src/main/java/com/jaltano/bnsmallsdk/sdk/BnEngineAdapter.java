/*
 * Bridges string calls from a game engine to BnSmallSdk, and initEngine must run first because the
 * methods use its activity and callback. Each method parses its JSON parameters and pulls out the
 * fields the SDK call needs. It wraps the SDK's ICallBack answer into a JSON text with code and
 * data keys, sent through the callback method that matches the action. Bad JSON is answered with
 * code 0 and a message on that same callback, or only logged for actions that have no callback.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.BnSmallController;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引擎层适配：解析游戏传入的 JSON，调用 BnSmallSdk，结果以 {"code":…,"data":…} 回调
 */
public class BnEngineAdapter {

    private static volatile BnEngineAdapter bnEngineAdapter;
    /**
     * Both fields are set by initEngine and read by every later call, and the latest initEngine
     * call wins.
     */
    private Activity mActivity;
    private BnEngineCallBack mCallBack;

    public static BnEngineAdapter getInstance() {
        if (bnEngineAdapter == null) {
            synchronized (BnEngineAdapter.class) {
                if (bnEngineAdapter == null) {
                    bnEngineAdapter = new BnEngineAdapter();
                }
            }
        }
        return bnEngineAdapter;
    }

    public void initEngine(Activity activity, BnEngineCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    /**
     * Lets any single-string callback method of BnEngineCallBack be passed as a method reference,
     * so parse and toGame serve every action.
     */
    private interface Sender {
        void send(String result);
    }

    private static String toResult(int code, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put(Constant.CODE, code);
            // Null data becomes JSONObject.NULL, so the data key is still present in the output.
            result.put(Constant.DATE, data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private ICallBack toGame(Sender sender) {
        // Adapts the SDK's code and data answer into one JSON string for the engine.
        return (code, data) -> sender.send(toResult(code, data));
    }

    /**
     * 参数不是 JSON 时回调 code 0
     */
    private JSONObject parse(String params, Sender sender) {
        try {
            // Empty or null params are treated as an empty object, so actions with only optional
            // fields still run.
            return new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            SmallLog.show("BnEngineAdapter", "params error " + params);
            if (sender != null) {
                sender.send(toResult(0, msg("参数格式错误")));
            }
            return null;
        }
    }

    private static JSONObject msg(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put(Constant.MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps nested objects and arrays as org.json values, and an explicit null as
            // JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public void sdkInit(String params) {
        // The bound method reference throws NullPointerException here if initEngine has not set
        // the callback.
        JSONObject json = parse(params, mCallBack::sdkInitCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().init(mActivity, toMap(json), toGame(mCallBack::sdkInitCallBack));
        }
    }

    public void sdkShare(String params) {
        JSONObject json = parse(params, mCallBack::sdkShareCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().share(json.optString(Constant.CONTENT), toGame(mCallBack::sdkShareCallBack));
        }
    }

    public void sdkCustomAction(String params) {
        // There is no sender, so malformed params for this action are only logged.
        JSONObject json = parse(params, null);
        if (json != null) {
            BnSmallSdk.getInstance().uploadGame(toMap(json));
        }
    }

    public void sdkShake(String params) {
        JSONObject json = parse(params, null);
        if (json != null) {
            // Missing fields fall back to 0 and an empty string.
            BnSmallSdk.getInstance().shake(json.optInt(Constant.TIME), json.optString(Constant.TYPE));
        }
    }

    public void sdkSaveData(String params) {
        JSONObject json = parse(params, mCallBack::sdkSaveDataCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().saveGameData(json.optString(Constant.DATE), toGame(mCallBack::sdkSaveDataCallBack));
        }
    }

    public void sdkGetData() {
        BnSmallSdk.getInstance().getGameData(toGame(mCallBack::sdkGetDataCallBack));
    }

    public void sdkForceUpData(String params) {
        JSONObject json = parse(params, mCallBack::sdkForceUpDataCallBack);
        if (json != null) {
            // Both fields default to empty strings when they are absent.
            BnSmallSdk.getInstance().forceUpGameData(json.optString("object_id"), json.optString(Constant.DATE),
                    toGame(mCallBack::sdkForceUpDataCallBack));
        }
    }

    public void sdkGetSerivceGameData(String params) {
        JSONObject json = parse(params, mCallBack::sdkGetSerivceGameDataCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().getSerivceGameData(json.optString("object_id"), toGame(mCallBack::sdkGetSerivceGameDataCallBack));
        }
    }

    public void sdkOpenOutsideApp(String params) {
        JSONObject json = parse(params, null);
        if (json != null) {
            BnSmallSdk.getInstance().openOutsideApp(mActivity, json.optString("url"));
        }
    }

    public void sdkNetworkState() {
        // Takes no parameters, so there is no parse step, but the callback reference still needs
        // initEngine to have run.
        BnSmallSdk.getInstance().sdkNetworkState(mActivity, toGame(mCallBack::sdkNetworkStateCallBack));
    }

    public void sdkGetServiceTime() {
        BnSmallSdk.getInstance().sdkGetServiceTime(toGame(mCallBack::sdkGetServiceTimeCallBack));
    }

    public void sdkOnOfflineListener() {
        BnSmallSdk.getInstance().setOnOfflineListener(toGame(mCallBack::sdkOnOfflineListenerCallBack));
    }

    public void sdkLoadingAd(String params) {
        JSONObject json = parse(params, mCallBack::sdkLoadingAdCallBack);
        if (json != null) {
            // The whole JSON, the ad position ID included, is passed along as the extra map.
            BnSmallSdk.getInstance().loadingAd(json.optString(Constant.ADPOS_ID), toMap(json), toGame(mCallBack::sdkLoadingAdCallBack));
        }
    }

    public void sdkAd(String params) {
        JSONObject json = parse(params, mCallBack::sdkAdCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().showAd(json.optString(Constant.ADPOS_ID), toMap(json), toGame(mCallBack::sdkAdCallBack));
        }
    }

    public void setOnRepairListener() {
        // Each repair report is sent as data holding the message and an orders array, and a null
        // order list gives an empty array.
        BnSmallSdk.getInstance().setOnRepairListener((code, msg, orders) -> {
            JSONObject data = msg(msg);
            JSONArray list = new JSONArray();
            try {
                if (orders != null) {
                    for (BnRepairOrderEntity order : orders) {
                        list.put(new JSONObject().put(Constant.ORDER_SN, order.getBnOId()).put(Constant.CP_ORDER_ID, order.getCpOId())
                                .put(Constant.PRODUCT_ID, order.getProductId()).put(Constant.BN_KEY_AMOUNT, order.getMoney()));
                    }
                }
                data.put("orders", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallBack.setOnRepairListenerCallBack(toResult(code, data));
        });
    }

    public void sdkSendProduct(String params) {
        // Raw params go straight to the SDK without parsing, so no format error is reported here.
        BnSmallSdk.getInstance().sendProduct(mActivity, params);
    }

    public void sdkPay(String params) {
        JSONObject json = parse(params, mCallBack::sdkPayCallBack);
        if (json != null) {
            // BnSmallController.toPayOrderInfo maps the JSON to the order info that the pay flow
            // uses.
            BnSmallSdk.getInstance().buy(mActivity, BnSmallController.toPayOrderInfo(json), toGame(mCallBack::sdkPayCallBack));
        }
    }

    public void sdkDownload(String params) {
        JSONObject json = parse(params, mCallBack::sdkDownloadCallBack);
        if (json != null) {
            BnSmallSdk.getInstance().easyDownload(mActivity, toMap(json), toGame(mCallBack::sdkDownloadCallBack));
        }
    }
}
