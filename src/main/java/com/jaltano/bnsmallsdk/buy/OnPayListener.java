/*
 * Receives a payment outcome as a code, a message and the order result entity.
 */
package com.jaltano.bnsmallsdk.buy;

import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;

public interface OnPayListener {
    void result(int code, String msg, BnPayResultEntity bnPayResultEntity);
}
