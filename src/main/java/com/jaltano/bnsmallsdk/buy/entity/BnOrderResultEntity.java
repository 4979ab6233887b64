/*
 * Getter-only create-order answer; with no setters or constructor, its fields can only be filled
 * reflectively, as a JSON mapper does.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 下单结果：订单号，支付宝订单数据，网页支付地址
 */
public class BnOrderResultEntity {

    private String order_sn;
    private String pay_data;
    private String pay_url;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getPay_data() {
        return pay_data;
    }

    public String getPay_url() {
        return pay_url;
    }
}
