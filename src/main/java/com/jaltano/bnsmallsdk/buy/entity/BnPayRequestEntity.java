/*
 * Carries one purchase through its steps. The game's order info and listener are fixed at
 * construction, and the create-order answer is added later. The payment result is first prefilled
 * from these and may later be replaced wholesale.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import com.jaltano.bnsmallsdk.buy.OnPayListener;

/**
 * 一次支付请求：下单参数、下单结果、支付结果与轮询次数
 */
public class BnPayRequestEntity {

    private PayOrderInfo orderInfo;
    private OnPayListener onPayListener;
    private BnOrderResultEntity bnOrderResultEntity;
    private BnPayResultEntity bnPayResultEntity;
    /**
     * Counts poll attempts, and it only grows, through addLoopTimes.
     */
    private int loopTimes;

    public BnPayRequestEntity(PayOrderInfo orderInfo, OnPayListener onPayListener) {
        this.orderInfo = orderInfo;
        this.onPayListener = onPayListener;
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public OnPayListener getOnPayListener() {
        return onPayListener;
    }

    public BnOrderResultEntity getBnOrderResultEntity() {
        return bnOrderResultEntity;
    }

    /**
     * 下单成功后先用本地参数填充支付结果，查询到订单后再由 updateOrderData 覆盖
     */
    public void setBnOrderResultEntity(BnOrderResultEntity bnOrderResultEntity) {
        this.bnOrderResultEntity = bnOrderResultEntity;
        // Passing null keeps the previous payment result. Otherwise c2 takes the server order
        // number, and xl, d9 and je are copied from orderInfo.
        if (bnOrderResultEntity != null) {
            bnPayResultEntity = new BnPayResultEntity();
            bnPayResultEntity.setC2(bnOrderResultEntity.getOrder_sn());
            bnPayResultEntity.setXl(orderInfo.getCpOrderID());
            bnPayResultEntity.setD9(orderInfo.getProductID());
            bnPayResultEntity.setJe(orderInfo.getAmount());
        }
    }

    public BnPayResultEntity getBnPayResultEntity() {
        return bnPayResultEntity;
    }

    public void updateOrderData(BnPayResultEntity result) {
        this.bnPayResultEntity = result;
    }

    public void addLoopTimes() {
        loopTimes++;
    }

    public int getLoopTimes() {
        return loopTimes;
    }
}
