/*
 * Implements each SDK feature and reports it through ICallBack as an int code plus a JSONObject
 * whose message sits under Constant.MSG. Most methods wrap a lower layer (MainModel for network
 * calls, BnPerCacheManager for saved game data, BnPaySdk and BnPayModel for payments,
 * RewardAdSource for ads) and translate that layer's callback into this shape. Shared state lives
 * in the BnSmallManager singleton: sdkInit fills app id, secret and channel from the manifest, and
 * initData must then succeed to store the uid. Permission requests keep their callback in fields
 * until the matching system result arrives.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.jaltano.adstub.RewardAdSource;
import com.jaltano.basecompose.network.BnHttpClient;
import com.jaltano.bnsmallsdk.buy.BnPaySdk;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BnSmallSdk 各接口的具体实现
 */
public class BnSmallController {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_PERMISSION = 0x20;
    /**
     * Set only while a permission request is pending and cleared before it is called, so one
     * system result triggers at most one callback; a second request made before the first returns
     * replaces it.
     */
    private ICallBack permissionCallBack;
    /**
     * Permissions already granted when the request was made; they are reported as granted together
     * with whatever the user grants.
     */
    private List<String> permissionHeld;

    private void showLog(String msg) {
        SmallLog.show("BnSmallController", msg);
    }

    public void initSdkType() {
        BnSmallManager.getInstance().setSdkType(1);
    }

    /**
     * 读取 manifest 中的 appId、密钥与渠道
     */
    public void sdkInit(Context context) {
        // A null context leaves every manifest value unset.
        if (context == null) {
            return;
        }
        // Keeps an application context already stored through applicationCreate instead of
        // overwriting it.
        if (BnSmallManager.getInstance().getApplicationContext() == null) {
            BnSmallManager.getInstance().setApplicationContext(context.getApplicationContext());
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without a meta-data block nothing is set; a single missing key stores null for that
            // value, since Bundle.getString returns null for absent keys.
            if (info.metaData != null) {
                BnSmallManager.getInstance().setAppId(info.metaData.getString(Constant.MF_APPID));
                BnSmallManager.getInstance().setSecret(info.metaData.getString(Constant.BN_SMALL_SECRET));
                BnSmallManager.getInstance().setJunhaiChannel(info.metaData.getString(Constant.MF_JH_CHANNEL));
            }
        } catch (Exception e) {
            // A lookup failure is only logged, so the values stored before this call stay in
            // place.
            showLog("read manifest error " + e.getMessage());
        }
    }

    /**
     * Every result object starts here: a new JSONObject holding msg under Constant.MSG.
     */
    public JSONObject setMsgToData(String msg) {
        return put(new JSONObject(), Constant.MSG, msg);
    }

    /**
     * Chaining helper that swallows JSONException and always returns the same object, so calls
     * nest as put(put(o, a, x), b, y).
     */
    private JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Success needs both the success code and a non-null uid in the response. Only then are the
     * uid stored, the cache manager initialised and pending orders repaired, in that order, before
     * reporting 1 with msg and uid; any other outcome reports 0 with msg alone.
     */
    public void initData(final ICallBack callBack) {
        new MainModel().init((code, msg, data) -> {
            Object uid = data == null ? null : data.get(Constant.UID);
            if (code != Constant.CODE_SUCCESS || uid == null) {
                showLog("init error " + code + " " + msg);
                callBack.result(0, setMsgToData(msg));
                return;
            }
            BnSmallManager.getInstance().setUid(String.valueOf(uid));
            BnPerCacheManager.getInstance().init();
            BnPaySdk.getInstance().repairOrderFromInit();
            callBack.result(1, put(setMsgToData(msg), Constant.UID, uid));
        });
    }

    public void saveGameData(String saveInfo, ICallBack callBack) {
        // Passes the lower layer's code through unchanged and drops its data.
        BnPerCacheManager.getInstance().saveGameData(saveInfo, (code, msg, data) -> callBack.result(code, setMsgToData(msg)));
    }

    public void getGameData(ICallBack callBack) {
        // The data goes under Constant.DATE; a null value leaves that key out, because
        // JSONObject.put with a null value removes the key.
        BnPerCacheManager.getInstance().getGameData((code, msg, data) -> callBack.result(code, put(setMsgToData(msg), Constant.DATE, data)));
    }

    public void forceUpGameData(String objectId, String gameData, ICallBack callBack) {
        BnPerCacheManager.getInstance().forceUpGameData(objectId, gameData, (code, msg, data) -> callBack.result(code, setMsgToData(msg)));
    }

    public void getSerivceGameData(String objectId, ICallBack callBack) {
        BnPerCacheManager.getInstance().getDataFromService(objectId, (code, msg, data) -> callBack.result(code, put(setMsgToData(msg), Constant.DATE, data)));
    }

    public void getServiceTime(ICallBack callBack) {
        new MainModel().getServiceTime((code, msg, data) -> {
            // Reports 1 only when the response holds a numeric time, converted to long, in an
            // object with no message; a missing or non-numeric time reports 0 with the message.
            if (code == Constant.CODE_SUCCESS && data != null && data.get(Constant.TIME) instanceof Number) {
                callBack.result(1, put(new JSONObject(), Constant.TIME, ((Number) data.get(Constant.TIME)).longValue()));
            } else {
                callBack.result(0, setMsgToData(msg));
            }
        });
    }

    /**
     * Synchronous: classifies the active network as wifi, mobile (any other connected type, such
     * as ethernet) or none, and always reports code 1.
     */
    public void sdkNetworkState(Activity activity, ICallBack callBack) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String state = "none";
        if (info != null && info.isConnected()) {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        callBack.result(1, put(new JSONObject(), Constant.STATE, state));
    }

    /**
     * strength 为 weak、strong 时对应弱、强震动，其余为中等
     */
    public void shake(int millisecond, String strength) {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Zero or negative durations do nothing; the amplitude is applied only from API 26, and
        // older devices vibrate at the default strength.
        if (vibrator == null || millisecond <= 0) {
            return;
        }
        // Example: "weak" gives VIBRATE_WEAK, "strong" gives VIBRATE_STRONG, and null or "medium"
        // gives VIBRATE_JUST.
        int amplitude = "weak".equals(strength) ? Constant.VIBRATE_WEAK
                : "strong".equals(strength) ? Constant.VIBRATE_STRONG : Constant.VIBRATE_JUST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millisecond, amplitude));
        } else {
            vibrator.vibrate(millisecond);
        }
    }

    /**
     * Opens the system chooser for plain text; code 1 means the chooser was launched, not that
     * anything was actually shared.
     */
    public void share(String content, ICallBack callBack) {
        Context context = BnSmallManager.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
        // happens when getContext falls back to the application context.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            callBack.result(1, setMsgToData("分享成功"));
        } catch (Exception e) {
            callBack.result(0, setMsgToData("分享失败"));
        }
    }

    /**
     * Only permissions not yet granted are requested. If all are already held, the callback fires
     * at once with code 1 and the full list; otherwise it waits for onRequestPermissionsResult.
     * checkSelfPermission and requestPermissions need API 23.
     */
    public void onRequestRunPermission(Activity activity, List<String> permissionList, ICallBack callBack) {
        List<String> request = new ArrayList<>();
        for (String permission : permissionList) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                request.add(permission);
            }
        }
        if (request.isEmpty()) {
            callBack.result(1, put(new JSONObject(), "granted", new JSONArray(permissionList)));
            return;
        }
        permissionCallBack = callBack;
        permissionHeld = new ArrayList<>(permissionList);
        // removeAll leaves only the already-held entries; example: asking for CAMERA and
        // RECORD_AUDIO with CAMERA held stores [CAMERA] here and requests only RECORD_AUDIO.
        permissionHeld.removeAll(request);
        activity.requestPermissions(request.toArray(new String[0]), REQUEST_PERMISSION);
    }

    /**
     * Merges the held list with the user's answers; example: held [CAMERA] and RECORD_AUDIO denied
     * gives granted [CAMERA], denied [RECORD_AUDIO] and code 0.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || permissionCallBack == null) {
            return;
        }
        JSONArray granted = new JSONArray(permissionHeld);
        JSONArray denied = new JSONArray();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).put(permissions[i]);
        }
        JSONObject data = put(put(new JSONObject(), "granted", granted), "denied", denied);
        // Cleared before calling out, so a repeated delivery of the same result finds no callback
        // and returns early.
        ICallBack callBack = permissionCallBack;
        permissionCallBack = null;
        // 空数组表示请求被中断，不算授权
        callBack.result(permissions.length > 0 && denied.length() == 0 ? 1 : 0, data);
    }

    public void setOnOfflineListener(ICallBack callBack) {
        // Each offline notification from BnHttpClient reaches the callback as code 1 with its
        // message.
        BnHttpClient.setOnOfflineListener(msg -> callBack.result(1, setMsgToData(msg)));
    }

    public void uploadGame(HashMap<String, Object> gameInfo) {
        new MainModel().uploadGame(gameInfo);
    }

    public void loadingAd(String adPosId, HashMap<String, Object> params, ICallBack callBack) {
        // Load and show share the AdResult mapping, so one callback can receive several codes for
        // one ad: 1 on load or show, 2 on completion, 0 on error.
        RewardAdSource.load(adPosId, new AdResult(callBack));
    }

    public void showAd(String adPosId, HashMap<String, Object> params, ICallBack callBack) {
        RewardAdSource.show(adPosId, new AdResult(callBack));
    }

    /**
     * 加载成功 1，展示 1，播放完成 2，失败 0
     */
    private class AdResult implements RewardAdSource.AdListener {
        private final ICallBack callBack;

        AdResult(ICallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * Every ad event carries the position id under Constant.ADPOS_ID next to the message.
         */
        private JSONObject adData(String adPosId, String msg) {
            return put(setMsgToData(msg), Constant.ADPOS_ID, adPosId);
        }

        @Override
        public void onLoaded(String adPosId) {
            callBack.result(1, adData(adPosId, "广告加载成功"));
        }

        @Override
        public void onShow(String adPosId) {
            callBack.result(1, adData(adPosId, "广告展示"));
        }

        @Override
        public void onComplete(String adPosId) {
            callBack.result(2, adData(adPosId, "广告播放完成"));
        }

        @Override
        public void onError(String adPosId, String msg) {
            callBack.result(0, adData(adPosId, msg));
        }
    }

    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack callBack) {
        // The activity is stored as the pay context before payment starts. The pay layer's code
        // passes through; when it returns an order entity, its fields are added under "order"
        // beside the message.
        BnSmallManager.getInstance().setPayContext(activity);
        BnPaySdk.getInstance().pay(orderInfo, (code, msg, result) -> {
            JSONObject data = setMsgToData(msg);
            if (result != null) {
                put(data, "order", orderToJson(result));
            }
            callBack.result(code, data);
        });
    }

    /**
     * Maps the entity's getters onto order keys: getC2 to ORDER_SN, getXl to CP_ORDER_ID, getD9 to
     * PRODUCT_ID and getJe to BN_KEY_AMOUNT.
     */
    private JSONObject orderToJson(BnPayResultEntity result) {
        JSONObject order = put(new JSONObject(), Constant.ORDER_SN, result.getC2());
        put(order, Constant.CP_ORDER_ID, result.getXl());
        put(order, Constant.PRODUCT_ID, result.getD9());
        return put(order, Constant.BN_KEY_AMOUNT, result.getJe());
    }

    /**
     * 游戏发放道具后通知服务端，成功后本地记录该订单
     */
    public void sendProduct(Activity activity, String jsonStr) {
        String orderSn;
        try {
            // Invalid JSON is logged and dropped with no result to the caller; a missing order key
            // gives an empty orderSn through optString, which is still sent.
            orderSn = new JSONObject(jsonStr).optString(Constant.ORDER_SN);
        } catch (Exception e) {
            showLog("send product error, json " + jsonStr);
            return;
        }
        new BnPayModel().updateOrder(orderSn, (code, msg, orderID) -> {
            showLog("send product result " + code + " " + msg);
            // The order is recorded locally only after the server confirms, using the id the
            // server returned rather than orderSn.
            if (code == Constant.CODE_SUCCESS) {
                BnPayOrderService.saveOrder(BnSmallManager.getInstance().getApplicationContext(), orderID);
            }
        });
    }

    public void setOnRepairListener(OnRepairOrderListener listener) {
        BnPaySdk.getInstance().repairOrder(listener);
    }

    public void exit(Activity activity, ICallBack callBack) {
        // Finishes the activity first and then reports 1, so the callback runs while the activity
        // is finishing.
        activity.finish();
        callBack.result(1, setMsgToData("退出游戏"));
    }

    public void openShopping(Activity activity, String shopId, ICallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shopId));
        // Both an empty shopId and the absence of any app able to handle the market URI report 0
        // without launching anything.
        if (TextUtils.isEmpty(shopId) || intent.resolveActivity(activity.getPackageManager()) == null) {
            callBack.result(0, setMsgToData("没有可打开的应用商店"));
            return;
        }
        activity.startActivity(intent);
        callBack.result(1, setMsgToData("打开应用商店"));
    }

    public void addMoney(Activity activity, String addOrderParam, ICallBack callBack) {
        try {
            // Unparseable JSON reports 0 before any payment starts; valid JSON goes through
            // toPayOrderInfo and then buy.
            buy(activity, toPayOrderInfo(new JSONObject(addOrderParam)), callBack);
        } catch (JSONException e) {
            callBack.result(0, setMsgToData("下单失败，请检查参数是否正确"));
        }
    }

    public static PayOrderInfo toPayOrderInfo(JSONObject json) {
        PayOrderInfo orderInfo = new PayOrderInfo();
        // Missing keys become empty strings through optString, so no key is required at this
        // point.
        orderInfo.setAmount(json.optString(Constant.BN_KEY_AMOUNT));
        orderInfo.setProductName(json.optString(Constant.PRODUCT_NAME));
        orderInfo.setProductID(json.optString(Constant.PRODUCT_ID));
        orderInfo.setNotifyUrl(json.optString(Constant.NOTIFY_URL));
        orderInfo.setServerID(json.optString(Constant.SERVER_ID));
        orderInfo.setCpOrderID(json.optString(Constant.CP_ORDER_ID));
        orderInfo.setRoleID(json.optString(Constant.ROLE_ID));
        orderInfo.setRoleName(json.optString(Constant.ROLE_NAME));
        return orderInfo;
    }

    public void onCreate(Activity activity) {
        // Records the activity as the current context used by share and other getContext callers;
        // the remaining lifecycle callbacks only log.
        BnSmallManager.getInstance().setContext(activity);
        showLog("onCreate " + activity.getLocalClassName());
    }

    public void onStart(Activity activity) {
        showLog("onStart");
    }

    public void onRestart(Activity activity) {
        showLog("onRestart");
    }

    public void onResume(Activity activity) {
        showLog("onResume");
    }

    public void onPause(Activity activity) {
        showLog("onPause");
    }

    public void onStop(Activity activity) {
        showLog("onStop");
    }

    public void onDestroy(Activity activity) {
        showLog("onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        showLog("onNewIntent");
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        showLog("onWindowFocusChanged " + hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        showLog("onActivityResult " + requestCode + " " + resultCode);
    }
}
