/*
 * Polls the payment server for order status on the looper it is given. A WHAT_QUERY message checks
 * that the request has an order number and queries that one order; the answer comes back as
 * WHAT_FRIST_RESULT, which either reports success with code 2 or puts the request in orderQueue
 * and schedules WHAT_RQUEST_AGAIN. Each retry tick increases every queued order's loop count and,
 * when any order is due, queries all orders at once; the WHAT_RQUEST_RESULT answer reports and
 * removes matched orders, expires orders after 90 ticks with code 8 and schedules another tick
 * while orders remain. Network callbacks only post messages, so orderQueue is read and changed
 * only inside handleMessage on the looper thread.
 */
package com.jaltano.bnsmallsdk.buy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

public class BnQueryOrderHandler extends Handler {

    public static final int WHAT_QUERY = 1;
    public static final int WHAT_FRIST_RESULT = 2;
    public static final int WHAT_RQUEST_AGAIN = 3;
    public static final int WHAT_RQUEST_RESULT = 4;

    /**
     * Delay in milliseconds between retry ticks, that is 10 seconds.
     */
    public static final int LOOP_TIME = 10000;

    /**
     * Orders still waiting for a paid status; accessed only from handleMessage paths, so it needs
     * no locking.
     */
    private List<BnPayRequestEntity> orderQueue = new ArrayList<>();


    public BnQueryOrderHandler(Looper looper) {
        super(looper);
    }

    private void showLog(String log) {
        SmallLog.show("BnQueryOrderHandler", log);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case WHAT_QUERY: {
                if (msg.obj instanceof BnPayRequestEntity) {
                    BnPayRequestEntity bnPayRequestEntity = (BnPayRequestEntity) msg.obj;
                    query(bnPayRequestEntity);
                }
                break;
            }
            case WHAT_FRIST_RESULT: {
                if (msg.obj instanceof QueryResultEntity) {
                    QueryResultEntity queryResultEntity = (QueryResultEntity) msg.obj;
                    queryOrderFristResult(queryResultEntity);
                }
                break;
            }
            case WHAT_RQUEST_AGAIN: {
                queryFailOrder();
                break;
            }
            case WHAT_RQUEST_RESULT: {
                if (msg.obj instanceof QueryResultEntity) {
                    QueryResultEntity queryResultEntity = (QueryResultEntity) msg.obj;
                    queryOrdersResult(queryResultEntity);
                }
                break;
            }
        }
    }

    private void query(BnPayRequestEntity bnPayRequestEntity) {
        if (bnPayRequestEntity == null) {
            return;
        }
        // Without an order number there is nothing to poll, so the request fails at once with code
        // 8 on the main thread.
        if (bnPayRequestEntity.getBnOrderResultEntity() == null || TextUtils.isEmpty(bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
            callBackError(bnPayRequestEntity, "获取订单号失败");
            return;
        }
        queryOrder(bnPayRequestEntity);
    }

    private void queryOrder(BnPayRequestEntity bnPayRequestEntity) {
        String order_sn = bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn();
        BnPayModel bnPayModel = new BnPayModel();
        // The callback posts a message rather than acting directly, so result handling and
        // orderQueue changes happen on the handler's thread.
        bnPayModel.queryOrder(order_sn, new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> results) {
                showLog("query order result " + code);
                QueryResultEntity queryResultEntity = new QueryResultEntity(code, msg, bnPayRequestEntity, results);
                sendMessage(obtainMessage(WHAT_FRIST_RESULT, queryResultEntity));
            }
        });
    }

    private void queryOrderFristResult(QueryResultEntity queryResultEntity) {
        try {
            if (queryResultEntity == null || queryResultEntity.bnPayRequestEntity == null) {
                return;
            }
            if (queryResultEntity.code == Constant.CODE_SUCCESS && queryResultEntity.results != null && !queryResultEntity.results.isEmpty()) {
                for (int i = 0; i < queryResultEntity.results.size(); i++) {
                    // An order counts as paid when a returned record's C2 equals its order number;
                    // the success callback then runs on the handler thread, not the main thread.
                    if (queryResultEntity.results.get(i).getC2() != null && queryResultEntity.results.get(i).getC2().equals(queryResultEntity.bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
                        queryResultEntity.bnPayRequestEntity.updateOrderData(queryResultEntity.results.get(i));
                        queryResultEntity.bnPayRequestEntity.getOnPayListener().result(2, "支付成功", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
                        return;
                    }
                }
            }
            orderQueue.add(queryResultEntity.bnPayRequestEntity);
            // A tick is scheduled only when the queue grows from empty to one entry, so one retry
            // chain serves all queued orders and later orders join it.
            if (orderQueue.size() == 1) {
                sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while matching or queueing is reported with code 8 and the request is
            // not queued for retry.
            queryResultEntity.bnPayRequestEntity.getOnPayListener().result(8, "查询订单错误", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
        }
    }

    private void queryFailOrder() {
        if(orderQueue == null || orderQueue.isEmpty()){
            showLog("the fail order is null");
            return;
        }
        boolean needQuery = false;
        try {
            for (int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                bnPayRequestEntity.addLoopTimes();
                // Counts 1 to 12 are due on every tick, roughly the first two minutes; after that
                // only multiples of 6 are due, so count 13 is skipped and 18 queries. Count 90 is
                // a multiple of 6, so the tick that reaches the expiry limit always queries and is
                // seen by the expiry check.
                if (bnPayRequestEntity.getLoopTimes() <= 12 || bnPayRequestEntity.getLoopTimes() % 6 == 0) {
                    needQuery = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // No order is due, so the tick is rescheduled without a network call.
        if (!needQuery) {
            sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            return;
        }
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> results) {
                showLog("query order result " + code);
                // No single request is attached because one list answers all queued orders.
                QueryResultEntity queryResultEntity = new QueryResultEntity(code, msg, null, results);
                sendMessage(obtainMessage(WHAT_RQUEST_RESULT, queryResultEntity));
            }
        });
    }

    /**
     * A failed query skips matching but still expires old orders and reschedules while orders
     * remain, so polling survives network errors.
     */
    private void queryOrdersResult(QueryResultEntity queryResultEntity) {
        if (queryResultEntity == null) {
            return;
        }
        if (queryResultEntity.code == Constant.CODE_SUCCESS) {
            if(orderQueue == null || orderQueue.isEmpty()){
                showLog("the fail orders is null");
                return;
            }
            if (queryResultEntity.results != null && !queryResultEntity.results.isEmpty()) {
                for (int i = 0; i < queryResultEntity.results.size(); i++) {
                    for (int j = 0; j < orderQueue.size(); j++) {
                        String order_sn = null;
                        if (orderQueue.get(j) != null && orderQueue.get(j).getBnOrderResultEntity() != null) {
                            order_sn = orderQueue.get(j).getBnOrderResultEntity().getOrder_sn();
                        }
                        // After a match the entry is removed and the inner loop breaks, so the
                        // shifted indices are never read and each returned record settles at most
                        // one queued order.
                        if (queryResultEntity.results.get(i) != null && queryResultEntity.results.get(i).getC2() != null && queryResultEntity.results.get(i).getC2().equals(order_sn)) {
                            BnPayRequestEntity bnPayRequestEntity = orderQueue.get(j);
                            bnPayRequestEntity.updateOrderData(queryResultEntity.results.get(i));
                            BnPayResultEntity bnPayResultEntity = bnPayRequestEntity.getBnPayResultEntity();
                            bnPayRequestEntity.getOnPayListener().result(2, "支付成功", bnPayResultEntity);
                            orderQueue.remove(bnPayRequestEntity);
                            break;
                        }
                    }
                }
            }
        }
        if(orderQueue == null || orderQueue.isEmpty()){
            return;
        }
        try {
            for (int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                // Orders that reached 90 ticks are failed with code 8; i is decremented after
                // remove(i) so the element shifted into that slot is not skipped.
                if (bnPayRequestEntity.getLoopTimes() >= 90) {
                    bnPayRequestEntity.getOnPayListener().result(8, "订单查询失败", bnPayRequestEntity.getBnPayResultEntity());
                    orderQueue.remove(i);
                    i--;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Rescheduling only while orders remain ends the chain once the queue is empty; the next
        // queued order starts a new one.
        if (!orderQueue.isEmpty()) {
            sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
        }
    }

    /**
     * Unlike the other results, this error is posted to the main looper, so the listener runs on
     * the main thread.
     */
    private void callBackError(final BnPayRequestEntity bnPayRequestEntity, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bnPayRequestEntity.getOnPayListener() != null) {
                    bnPayRequestEntity.getOnPayListener().result(8, msg, bnPayRequestEntity.getBnPayResultEntity());
                }
            }
        });
    }


    /**
     * Carries a network callback's outcome into a handler message; bnPayRequestEntity is null for
     * the batch query of all queued orders.
     */
    public static class QueryResultEntity {

        int code;
        String msg;
        BnPayRequestEntity bnPayRequestEntity;
        List<BnPayResultEntity> results;

        public QueryResultEntity(int code, String msg, BnPayRequestEntity bnPayRequestEntity, List<BnPayResultEntity> results) {
            this.code = code;
            this.msg = msg;
            this.bnPayRequestEntity = bnPayRequestEntity;
            this.results = results;
        }
    }
}
