/*
 * Fetches the channel's product list with a signed request. getInAppCurrency signs the app ID and
 * current time, posts with two attempts and a 10-second timeout, and forwards the result to a
 * ProductCallBack. querySubProductInfo layers on top of it, filters the list to the requested IDs,
 * reshapes it as JSON and answers through an ICallBack.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.BnProductEntity;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 渠道商品列表
 */
public class BuyManager extends BaseModel {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static BuyManager buyManager;

    public static BuyManager getInstance() {
        if (buyManager == null) {
            synchronized (BuyManager.class) {
                if (buyManager == null) {
                    buyManager = new BuyManager();
                }
            }
        }
        return buyManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BuyManager", msg);
    }

    /**
     * 获取渠道商品列表
     */
    public void getInAppCurrency(final ProductCallBack callBack) {
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            // Answers at once on the calling thread, with code 0 and a localized message, without
            // any network call.
            callBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put(Constant.APP_ID, appId);
        param.put(Constant.TIME, TimeUtil.unixTimeString());
        // The sign is computed before it is put into the map, so it covers only the app ID and the
        // time.
        param.put(Constant.SIGN, getSign(param));
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L)
                .build().doPost(Constant.URL_PRODUCT_LIST, param, new BnHttpCallBack<List<BnProductEntity>>() {
                    @Override
                    public void onSuccess(List<BnProductEntity> products, int code, String msg) {
                        showLog("get product list success " + code);
                        // BnHttpClient calls onSuccess only for code 1, so code is 1 here.
                        callBack.result(code, msg, products);
                    }

                    @Override
                    public void onError(List<BnProductEntity> products, int code, String msg) {
                        showLog("get product list error " + code + " " + msg);
                        // Any data carried on an error answer is dropped.
                        callBack.result(code, msg, null);
                    }
                });
    }

    /**
     * 查询指定商品信息，结果 {"products":[{commodity_id, commodity, money}]}
     */
    public void querySubProductInfo(final List<String> productIds, final ICallBack callBack) {
        getInAppCurrency(new ProductCallBack() {
            @Override
            public void result(int code, String msg, List<BnProductEntity> products) {
                try {
                    // Any failure, including a missing app ID, becomes code 0 with the message
                    // under Constant.MSG.
                    if (code != Constant.CODE_SUCCESS) {
                        callBack.result(0, new JSONObject().put(Constant.MSG, msg));
                        return;
                    }
                    JSONArray array = new JSONArray();
                    // The server list's order is kept; a null ID list gives an empty array but
                    // still code 1, as does a list with no match.
                    if (products != null && productIds != null) {
                        for (BnProductEntity product : products) {
                            if (productIds.contains(product.getCommodity_id())) {
                                array.put(new JSONObject()
                                        .put(Constant.PRODUCT_ID, product.getCommodity_id())
                                        .put(Constant.PRODUCT_NAME, product.getCommodity())
                                        .put(Constant.AMOUNT, product.getMoney()));
                            }
                        }
                    }
                    callBack.result(1, new JSONObject().put("products", array));
                } catch (Exception e) {
                    // A JSONException is only printed, and the callback is then not called.
                    e.printStackTrace();
                }
            }
        });
    }
}
