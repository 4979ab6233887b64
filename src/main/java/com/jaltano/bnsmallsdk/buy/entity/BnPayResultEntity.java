/*
 * Mutable holder for one order's result. BnPayRequestEntity fills it from the create-order answer
 * and the game's order info, or replaces it whole through updateOrderData. All four fields are
 * plain strings, the amount included.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 订单结果：c2 订单号，xl cp订单号，d9 商品ID，je 金额
 */
public class BnPayResultEntity {

    private String c2;
    private String xl;
    private String d9;
    private String je;

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getXl() {
        return xl;
    }

    public void setXl(String xl) {
        this.xl = xl;
    }

    public String getD9() {
        return d9;
    }

    public void setD9(String d9) {
        this.d9 = d9;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }
}
