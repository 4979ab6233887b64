/*
 * Receives a status code, a message and the list of orders to repair.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

public interface OnRepairOrderListener {
    void onRepair(int code, String msg, List<BnRepairOrderEntity> orders);
}
