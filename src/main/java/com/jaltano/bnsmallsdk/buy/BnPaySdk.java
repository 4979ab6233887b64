/*
 * Runs the in-app payment flow and the recovery of unfinished orders from a single shared
 * instance. pay checks the order, lets only one payment dialog be open at a time through an atomic
 * flag, and shows the dialog on the activity supplied by BnSmallManager; the flag is cleared when
 * the dialog closes or cannot be shown. queryOrderAfterPay hands a request to BnQueryOrderHandler,
 * which polls for its status on the background "bn_pay" thread. repairOrder and
 * repairOrderFromInit share the stored listener, queryState and lazyRepairState, so a repair asked
 * for before init is held back and started once repairOrderFromInit runs. The recovered server
 * order list is filtered against locally stored order numbers, and what is left is reported to the
 * listener with code 2.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BnPaySdk {

    private volatile static BnPaySdk bnPaySdk;

    private BnQueryOrderHandler bnQueryOrderHandler;
    /**
     * 1 means a repair was requested before init and waits for repairOrderFromInit; it is reset to
     * 0 just before that deferred query starts.
     */
    private int lazyRepairState = 0;
    /**
     * 1 while a repair query is in flight; endQueryOrder resets it on both the success and the
     * error branch, and repair calls made meanwhile are answered with code 1.
     */
    private int queryState = 0;

    /**
     * Set by compareAndSet in pay so that a second pay call during an open dialog is rejected;
     * cleared only by the dialog's close listener or by a failure to show it.
     */
    private AtomicBoolean isPaying = new AtomicBoolean(false);

    private boolean isInit;
    private OnRepairOrderListener onRepairOrderListener;

    private HandlerThread handlerThread;

    /**
     * The handler is bound to this thread's looper, so queued order polling runs off the caller's
     * thread and all handler state is touched from one thread.
     */
    private BnPaySdk() {
        handlerThread = new HandlerThread("bn_pay");
        handlerThread.start();
        bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());
    }

    /**
     * Double-checked locking; the field is volatile so that a thread seeing a non-null reference
     * also sees a fully constructed instance.
     */
    public static BnPaySdk getInstance() {
        if (bnPaySdk == null) {
            synchronized (BnPaySdk.class) {
                if (bnPaySdk == null) {
                    bnPaySdk = new BnPaySdk();
                }
            }
        }
        return bnPaySdk;
    }


    private void showLog(String log) {
        SmallLog.show("BnPaySdk", log);
    }

    /**
     * The handler is normally created in the constructor; this block only rebuilds it and its
     * thread if they are null.
     */
    public void queryOrderAfterPay(BnPayRequestEntity bnPayRequestEntity) {
        if (bnQueryOrderHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("bn_pay");
                handlerThread.start();
            }
            bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());
        }
        bnQueryOrderHandler.sendMessage(bnQueryOrderHandler.obtainMessage(BnQueryOrderHandler.WHAT_QUERY, bnPayRequestEntity));
    }

    /**
     * The listener is kept in a field and reused by later queries, so a new call replaces the
     * receiver of all pending repair results.
     */
    public void repairOrder(OnRepairOrderListener onRepairOrderListener) {
        showLog("will repair order");
        if (queryState != 0) {
            showLog("repair order now");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        // Locks the singleton so that storing the listener and choosing between deferring and
        // querying cannot interleave with repairOrderFromInit.
        synchronized (bnPaySdk) {
            this.onRepairOrderListener = onRepairOrderListener;
            if (!isInit) {
                showLog("repair order not init, will start lazy");
                lazyRepairState = 1;//需要懒加载补单
                return;
            }
            queryOrder();
        }
    }

    /**
     * Marks the SDK as initialised even when it returns early, so later repairOrder calls query at
     * once instead of deferring.
     */
    public void repairOrderFromInit() {
        isInit = true;
        if (onRepairOrderListener == null) {
            showLog("repair from init cancel, no setting listener");
            return;
        }
        if (queryState != 0) {
            showLog("repair order not init, will start lazy");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        synchronized (bnPaySdk) {
            // Only a repair that was deferred by repairOrder runs here; with lazyRepairState 0
            // init triggers no query.
            if (lazyRepairState == 1) {
                lazyRepairState = 0;
                queryOrder();
            }
        }
    }

    private void queryOrder() {
        showLog("will start query order");
        queryState = 1;
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> results) {
                // A success code with a null list takes the error branch, so the listener is told
                // code 1 with the server message.
                if (code == Constant.CODE_SUCCESS && results != null) {
                    showLog("will filter order");
                    filterOrder(results);
                } else {
                    endQueryOrder();
                    showLog("query order error " + msg);
                    if (onRepairOrderListener != null) {
                        onRepairOrderListener.onRepair(1, msg, null);
                    }
                }
            }
        });
    }

    private void endQueryOrder() {
        queryState = 0;
    }

    /**
     * Server orders whose C2 matches any locally stored order number are dropped and the rest
     * become repair entries; for example, results with C2 "A" and "B" and a local list holding "A"
     * yield one entry for "B".
     */
    private void filterOrder(List<BnPayResultEntity> results) {
        List<String> orderList = BnPayOrderService.getOrderList(BnSmallManager.getInstance().getApplicationContext());
        List<BnRepairOrderEntity> repairOrderList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            // A null result counts as already paid, so it is skipped instead of being read when
            // the repair entry is built.
            boolean hadPay = results.get(i) == null;
            for (int j = 0; j < orderList.size(); j++) {
                String pay_sn = orderList.get(j);
                if (results.get(i) == null || TextUtils.equals(results.get(i).getC2(), pay_sn)) {
                    hadPay = true;
                    break;
                }
            }
            if (!hadPay) {
                BnRepairOrderEntity bnRepairOrderEntity = new BnRepairOrderEntity();
                bnRepairOrderEntity.setBnOId(results.get(i).getC2());
                bnRepairOrderEntity.setCpOId(results.get(i).getXl());
                bnRepairOrderEntity.setProductId(results.get(i).getD9());
                bnRepairOrderEntity.setMoney(results.get(i).getJe());
                repairOrderList.add(bnRepairOrderEntity);
            }
        }
        // The query state is cleared before the listener runs, so the listener may start a new
        // repair from inside onRepair.
        endQueryOrder();
        if (onRepairOrderListener != null) {
            onRepairOrderListener.onRepair(2, "获取订单成功", repairOrderList);
        }
    }

    /**
     * Without a listener there is nowhere to report, so the call returns silently; every other
     * rejection is reported with code 1.
     */
    public void pay(PayOrderInfo orderInfo, OnPayListener onPayListener) {
        if (onPayListener == null) {
            return;
        }
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getAmount())
                || TextUtils.isEmpty(orderInfo.getProductName()) || TextUtils.isEmpty(orderInfo.getProductID())) {
            showLog("pay error, data has null");
            onPayListener.result(1, "下单失败，请检查参数是否正确", null);
            return;
        }
        // compareAndSet makes the check and the claim one step, so two concurrent callers cannot
        // both open a dialog.
        if (!isPaying.compareAndSet(false, true)) {
            showLog("pay error, pay now");
            onPayListener.result(1, "当前正在支付，请勿重复支付", null);
            return;
        }
        BnPayRequestEntity bnPayRequestEntity = new BnPayRequestEntity(orderInfo, onPayListener);
        try {
            showLog("will show pay dialog");
            // If the pay context is not an Activity or showing fails, the exception is caught
            // below, which frees the paying flag and reports code 1.
            Activity payActivity = (Activity) BnSmallManager.getInstance().getPayContexy();
            FragmentManager fragmentManager = payActivity.getFragmentManager();
            BnPayDialogFragment bnPayDialogFragment = BnPayDialogFragment.newInstance();
            bnPayDialogFragment.setData(bnPayRequestEntity);
            bnPayDialogFragment.setOnCloseListener(new BnPayDialogFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    // Closing the dialog is what frees the flag for the next payment.
                    isPaying.compareAndSet(true, false);
                }
            });
            bnPayDialogFragment.show(fragmentManager, "pay");
        } catch (Exception e) {
            e.printStackTrace();
            showLog("show pay dialog error " + e.getMessage());
            isPaying.compareAndSet(true, false);
            if (onPayListener != null) {
                onPayListener.result(1, "打开支付页面失败，请稍后重试", null);
            }
        }
    }


}
