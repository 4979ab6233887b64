/*
 * Builds request parameters for the small-game server and posts them through BaseModel's HTTP
 * builder. Every request adds a sign computed by getSign over the finished map, so all fields must
 * be in place before request runs. Serialized save and get calls share serializeParam, which
 * builds nothing without a uid, while the other calls send app id and time. Success and error both
 * reach the caller through RequestCallBack with code, msg and data unchanged, so callers must
 * check the code themselves.
 */
package com.jaltano.bnsmallsdk.small;

import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class MainModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("MainModel", msg);
    }

    /**
     * 初始化，获取用户uid
     */
    public void init(RequestCallBack callBack) {
        HashMap<String, Object> param = new HashMap<>();
        // App id and channel come from the manifest values stored by sdkInit, so init has to run
        // after it.
        param.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        param.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        param.put(Constant.CHANNEL, BnSmallManager.getInstance().getJunhaiChannel());
        param.put(Constant.OS, DeviceInfoManager.getInstance().getOS());
        param.put(Constant.OSV, Build.VERSION.RELEASE);
        param.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        param.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());
        param.put(Constant.DN, DeviceInfoManager.getInstance().getDeviceName());
        param.put(Constant.TIME, TimeUtil.unixTimeString());
        request(Constant.URL_INIT, param, callBack);
    }

    public void getServiceTime(RequestCallBack callBack) {
        HashMap<String, Object> param = new HashMap<>();
        param.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        param.put(Constant.TIME, TimeUtil.unixTimeString());
        request(Constant.URL_GET_SERVICETIME, param, callBack);
    }

    /**
     * 上传游戏数据到统计服务器
     */
    public void uploadGame(HashMap<String, Object> gameInfo) {
        // Copies the caller's map so the added fields never change it; a null map sends only the
        // added fields, and caller values under app id, uid or time are overwritten.
        HashMap<String, Object> param = gameInfo == null ? new HashMap<>() : new HashMap<>(gameInfo);
        param.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        param.put(Constant.UID, BnSmallManager.getInstance().getUid());
        param.put(Constant.TIME, TimeUtil.unixTimeString());
        // The result is only logged; nothing reports back to the caller.
        request(Constant.URL_HTTP_DAILY_BASE + "/light-game-api/game-upload", param,
                (code, msg, data) -> showLog("upload game result " + code + " " + msg));
    }

    /**
     * 保存数据到服务端，objectId 为空时按用户保存
     */
    public void saveDataTosService(String objectId, String data, SaveCallBack saveCallBack) {
        HashMap<String, Object> param = serializeParam(objectId, "save");
        // Without a uid no request is made and the callback gets 0 with the cannot-get-uid text at
        // once.
        if (param == null) {
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid));
            return;
        }
        param.put(Constant.CONTENT, data);
        // Response data is dropped; only code and msg reach the caller.
        request(Constant.URL_SAVE_SERIALIZE, param, (code, msg, result) -> saveCallBack.result(code, msg));
    }

    /**
     * 获取服务端数据，isDelete 为 true 时服务端返回后删除
     */
    public void getDataFromService(String objectId, boolean isDelete, PutCallBack putCallBack) {
        HashMap<String, Object> param = serializeParam(objectId, "get");
        if (param == null) {
            putCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        // Sent as 1 or 0 rather than a boolean.
        param.put("is_delete", isDelete ? 1 : 0);
        // The stored content is returned in string form, so a number 5 arrives as "5"; a missing
        // data map or content key gives null.
        request(Constant.URL_GET_SERIALIZE, param, (code, msg, data) ->
                putCallBack.result(code, msg, data == null || data.get(Constant.CONTENT) == null ? null : String.valueOf(data.get(Constant.CONTENT))));
    }

    /**
     * Returns null when the uid is empty, which save and get both treat as failure; a null
     * objectId is sent as an empty string.
     */
    private HashMap<String, Object> serializeParam(String objectId, String action) {
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        param.put(Constant.UID, uid);
        param.put("action", action);
        param.put("object_id", objectId == null ? "" : objectId);
        param.put(Constant.TIME, TimeUtil.unixTimeString());
        return param;
    }

    private void request(String url, HashMap<String, Object> param, RequestCallBack callBack) {
        // getSign sees the map before the sign key is added, so the sign is never part of its own
        // input.
        param.put(Constant.SIGN, getSign(param));
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build().doPost(url, param,
                new BnHttpCallBack<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(HashMap<String, Object> data, int code, String msg) {
                        callBack.result(code, msg, data);
                    }

                    @Override
                    public void onError(HashMap<String, Object> data, int code, String msg) {
                        showLog("request " + url + " error " + code + " " + msg);
                        callBack.result(code, msg, data);
                    }
                });
    }

    public interface RequestCallBack {
        void result(int code, String msg, Map<String, Object> data);
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    public interface PutCallBack {
        void result(int code, String msg, String data);
    }
}
