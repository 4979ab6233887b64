/*
 * Receives the channel product list, and BuyManager passes null products whenever the request did
 * not succeed.
 */
package com.jaltano.bnsmallsdk.buy.iapi;

import com.jaltano.bnsmallsdk.buy.entity.BnProductEntity;

import java.util.List;

/**
 * 商品列表回调，code 1 成功
 */
public interface ProductCallBack {
    void result(int code, String msg, List<BnProductEntity> products);
}
