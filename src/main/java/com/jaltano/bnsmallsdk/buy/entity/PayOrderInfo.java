/*
 * Mutable bean for what the game wants to buy. BnSmallController.toPayOrderInfo builds it from the
 * game's JSON, and the pay dialog shows its product name and amount. BnPayRequestEntity copies its
 * order ID, product ID and amount into the prefilled payment result.
 */
package com.jaltano.bnsmallsdk.buy.entity;

public class PayOrderInfo {

    /**
     * Kept as text: the dialog shows it unchanged before the currency unit, and it is copied as-is
     * into the result's je field.
     */
    private String amount;
    private String productName;
    private String productID;
    private String notifyUrl;
    private String serverID;
    private String cpOrderID;
    private String roleID;
    private String roleName;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
