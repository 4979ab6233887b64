/*
 * Sends signed requests to the SDK's order endpoints to query a user's past orders, report that an
 * order was delivered, and create an order before payment. Each public method reads uid and appId
 * (and, for pay, a channel) from the BnSmallManager singleton. If any of these is empty, it
 * reports code 0 through its callback and stops. Otherwise it fills a HashMap, adds a sign from
 * getSign over that map, and posts it through BaseModel's HTTP builder with setRequestTime(2,
 * true) and setTime(10L). Results arrive asynchronously through the nested callback interfaces,
 * and queried orders are decoded field by field before delivery.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BnPayModel extends BaseModel {

  private void showLog(String msg) {
    SmallLog.show("BnPayModel", msg);
  }

  /**
   * 查询订单
   */
  public void queryOrder(OnQueryCallBack onQueryCallBack) {
    // Passes a null order ID, so the request goes out without any order_sn key.
    queryOrder(null, onQueryCallBack);
  }

  /**
   * Reports code 1 with the decoded list on success and code 0 with a null list otherwise. The
   * uid, context and appId checks run in that order, so the first missing value decides the
   * message.
   */
  public void queryOrder(String orderID, OnQueryCallBack onQueryCallBack) {
    //检查是否初始化
    String uid = BnSmallManager.getInstance().getUid();
    Context context = BnSmallManager.getInstance().getContext();
    showLog("the uid is " + uid);
    if (TextUtils.isEmpty(uid)) {
      onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
      return;
    }
    if (context == null) {
      onQueryCallBack.result(0, "获取上下文失败", null);
      return;
    }
    String appId = BnSmallManager.getInstance().getAppId();
    showLog("the appId is " + appId);
    if (TextUtils.isEmpty(appId)) {
      onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
      return;
    }
    // The sign is put last because getSign only sees the entries already in the map. A field added
    // after it would not be covered by the signature.
    HashMap<String, Object> param = new HashMap<>();
    param.put("user_id", uid);
    param.put("app_id", appId);
    param.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
    // A null or empty orderID both leave order_sn out of the request.
    if (!TextUtils.isEmpty(orderID)) {
      param.put("order_sn", orderID);
    }
    param.put("sign", getSign(param));
    getBnHttpBuilder().setRequestTime(2, true).setTime(10L)
      .build().doPost("https://api.sdk-host.example/light-game-api/push-olog", param, new BnHttpCallBack<List<BnPayResultEntity>>() {
        @Override
        public void onSuccess(List<BnPayResultEntity> bnPayResultEntities, int code, String msg) {
          showLog("request init result success " + code);
          // A null or empty server list is reported as a failure with code 0, not as an empty
          // success.
          if (bnPayResultEntities != null && !bnPayResultEntities.isEmpty()) {
            try {
              List<BnPayResultEntity> result = new ArrayList<>();
              for (int index = 0; index < bnPayResultEntities.size(); index++) {
                // Builds a fresh entity holding only C2, Xl, D9 and Je, each run through
                // decodeOrder. Any other fields of the server entity are not carried over.
                BnPayResultEntity decoded = new BnPayResultEntity();
                decoded.setC2(decodeOrder(bnPayResultEntities.get(index).getC2()));
                decoded.setXl(decodeOrder(bnPayResultEntities.get(index).getXl()));
                decoded.setD9(decodeOrder(bnPayResultEntities.get(index).getD9()));
                decoded.setJe(decodeOrder(bnPayResultEntities.get(index).getJe()));
                result.add(decoded);
              }
              onQueryCallBack.result(1, msg, result);
            } catch (Exception e) {
              e.printStackTrace();
              if (onQueryCallBack != null) {
                onQueryCallBack.result(0, "订单解析异常", null);
              }
            }
          } else {
            if (onQueryCallBack != null) {
              onQueryCallBack.result(0, "获取订单列表为空", null);
            }
          }

        }

        @Override
        public void onError(List<BnPayResultEntity> bnPayResultEntities, int code, String msg) {
          super.onError(bnPayResultEntities, code, msg);
          showLog("query orders error " + code + " " + msg);
          if (onQueryCallBack != null) {
            onQueryCallBack.result(0, msg, null);
          }
        }
      });

  }

  /**
   * Base64-decodes the field and passes the bytes with the manager's secret to RC4.decry_RC4. On
   * any exception it returns the input unchanged, so an undecodable field passes through as
   * received instead of failing the whole query.
   */
  private String decodeOrder(String encrypted) {
    String result = encrypted;
    try {
      result = RC4.decry_RC4(Base64.decode(encrypted, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
    } catch (Exception e) {
      showLog( "getServiceTime decode error " + e.getMessage());
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 更新订单
   */
  public void updateOrder(final String orderID, final OnSendProductCallBack onSendProductCallBack) {
    if (onSendProductCallBack == null) {
      return;
    }
    String appId = BnSmallManager.getInstance().getAppId();
    showLog("send product, the appId is " + appId);
    if (TextUtils.isEmpty(appId)) {
      onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), orderID);
      return;
    }
    String uid = BnSmallManager.getInstance().getUid();
    showLog("the uid is " + uid);
    if (TextUtils.isEmpty(uid)) {
      onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
      return;
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("app_id", appId);
    param.put("uid", uid);
    param.put("order_sn", orderID);
    // The time is added before the sign so that it is covered by the signature.
    param.put("time", TimeUtil.unixTimeString());
    param.put("sign", getSign(param));
    getBnHttpBuilder().setRequestTime(2, true).setTime(10L)
      .build().doPost("https://api.sdk-host.example/light-game-api/notify-order", param, new BnHttpCallBack<List<String>>() {
        @Override
        public void onSuccess(List<String> strings, int code, String msg) {
          showLog("request send product result success " + code);
          onSendProductCallBack.result(code, msg, orderID);
        }

        @Override
        public void onError(List<String> strings, int code, String msg) {
          super.onError(strings, code, msg);
          showLog("request send product result error " + code);
          onSendProductCallBack.result(code, msg, orderID);
        }
      });
  }

  /**
   * 调用下单接口
   */
  public void pay(final String payType, final BnPayRequestEntity bnPayRequestEntity, final OnPayCallBack onPayCallBack) {
    if (onPayCallBack == null) {
      return;
    }
    // Every order field below is read from getOrderInfo(), so a null entity or null order info is
    // rejected before any other check runs.
    if (bnPayRequestEntity == null || bnPayRequestEntity.getOrderInfo() == null) {
      onPayCallBack.result(0, "获取下单参数错误", true, null);
      return;
    }
    //检查是否初始化
    String uid = BnSmallManager.getInstance().getUid();
    showLog("the uid is " + uid);
    if (TextUtils.isEmpty(uid)) {
      onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), true, null);
      return;
    }
    String appId = BnSmallManager.getInstance().getAppId();
    showLog("the appId is " + appId);
    if (TextUtils.isEmpty(appId)) {
      onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), true, null);
      return;
    }
    String channel = BnSmallManager.getInstance().getJunhaiChannel();
    showLog("the junhaiChannel is " + channel);
    if (TextUtils.isEmpty(channel)) {
      onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), true, null);
      return;
    }
    // Decided from the caller's notify URL before the request and returned unchanged on both
    // outcomes. For example, an empty notifyUrl gives isNative true, and a non-empty one gives
    // false.
    final boolean isNative = TextUtils.isEmpty(bnPayRequestEntity.getOrderInfo().getNotifyUrl());
    HashMap<String, Object> param = new HashMap<>();
    param.put("uid", uid);
    param.put("app_id", appId);
    param.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
    param.put("os", DeviceInfoManager.getInstance().getOS());
    param.put("osv", Build.VERSION.RELEASE);
    param.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
    param.put("gv", BnSmallManager.getInstance().getGameVersion());
    param.put("dn", DeviceInfoManager.getInstance().getDeviceName());
    param.put("server", bnPayRequestEntity.getOrderInfo().getServerID());
    param.put("cp_trade_sn", bnPayRequestEntity.getOrderInfo().getCpOrderID());
    param.put("notify_url", bnPayRequestEntity.getOrderInfo().getNotifyUrl());
    param.put("channel", channel);
    param.put("pay_type", payType);
    param.put("commodity_id", bnPayRequestEntity.getOrderInfo().getProductID());
    param.put("commodity", bnPayRequestEntity.getOrderInfo().getProductName());
    param.put("money", bnPayRequestEntity.getOrderInfo().getAmount());
    param.put("role_id", bnPayRequestEntity.getOrderInfo().getRoleID());
    param.put("role_name", bnPayRequestEntity.getOrderInfo().getRoleName());
    param.put("imei", DeviceInfoManager.getInstance().getIMEI());
    param.put("time", TimeUtil.unixTimeString());
    param.put("ad_id", BnSmallManager.getInstance().getAdid());
    param.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
    // When getSdkType() is 2, the request carries no oaid key at all, and the sign is computed
    // without it.
    if (BnSmallManager.getInstance().getSdkType() != 2) {
      param.put("oaid", BnMiitHelper.getInstance().getOaid());
    }
    param.put("sign", getSign(param));
    getBnHttpBuilder().setRequestTime(2, true).setTime(10L)
      .build().doPost("https://api.sdk-host.example/light-game-api/unified-order", param, new BnHttpCallBack<BnOrderResultEntity>() {
        @Override
        public void onSuccess(BnOrderResultEntity bnOrderResultEntity, int code, String msg) {
          showLog("request init result success " + code);
          // Both branches attach the server's entity to the caller's own request object and hand
          // that same object back. On error the attached entity may be whatever the HTTP layer
          // supplied, so callers must check code before reading it.
          bnPayRequestEntity.setBnOrderResultEntity(bnOrderResultEntity);
          onPayCallBack.result(code, msg, isNative, bnPayRequestEntity);
        }

        @Override
        public void onError(BnOrderResultEntity bnOrderResultEntity, int code, String msg) {
          super.onError(bnOrderResultEntity, code, msg);
          showLog("request init result error " + code);
          bnPayRequestEntity.setBnOrderResultEntity(bnOrderResultEntity);
          onPayCallBack.result(code, msg, isNative, bnPayRequestEntity);
        }
      });
  }

  /**
   * code is 1 only when the list was non-empty and decoded; result is null in every other case.
   */
  public interface OnQueryCallBack {
    void result(int code, String msg, List<BnPayResultEntity> result);
  }

  /**
   * code and msg come from the server, or are 0 and a local message when appId or uid is missing.
   */
  public interface OnSendProductCallBack {
    void result(int code, String msg, String orderID);
  }

  /**
   * isNative tells the caller whether the order was created without a notify URL.
   */
  public interface OnPayCallBack {
    void result(int code, String msg, boolean isNative, BnPayRequestEntity bnPayRequestEntity);
  }
}
