/*
 * Plain data holder with string fields for two order ids, a product id and an amount; it has no
 * logic beyond getters and setters.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 待补发的订单
 */
public class BnRepairOrderEntity {

    private String bnOId;
    private String cpOId;
    private String productId;
    private String money;

    public String getBnOId() {
        return bnOId;
    }

    public void setBnOId(String bnOId) {
        this.bnOId = bnOId;
    }

    public String getCpOId() {
        return cpOId;
    }

    public void setCpOId(String cpOId) {
        this.cpOId = cpOId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
