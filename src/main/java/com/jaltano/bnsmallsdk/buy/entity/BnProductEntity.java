/*
 * Getter-only product record whose field names are the JSON keys Gson maps when BuyManager fetches
 * the product list.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 渠道商品：commodity_id 商品ID，commodity 商品名，money 金额
 */
public class BnProductEntity {

    private String commodity_id;
    private String commodity;
    private String money;

    public String getCommodity_id() {
        return commodity_id;
    }

    public String getCommodity() {
        return commodity;
    }

    public String getMoney() {
        return money;
    }
}
