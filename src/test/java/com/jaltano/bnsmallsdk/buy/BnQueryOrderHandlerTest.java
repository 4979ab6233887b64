/*
 * Robolectric tests for the order-polling handler on the main looper. Orders are created against
 * the local test server and marked paid through its stub control. query posts WHAT_QUERY, and
 * ticks advances the looper one LOOP_TIME at a time. After each step the test waits until the
 * handler has either rescheduled WHAT_RQUEST_AGAIN or reported to the listener.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.small.BnSmallController;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BnQueryOrderHandlerTest {

    final BnQueryOrderHandler h = new BnQueryOrderHandler(Looper.getMainLooper());
    final List<String> got = new ArrayList<>();
    /**
     * Records code, message and getC2() of the third argument. For a paid order this reads "2支付成功"
     * followed by the order_sn.
     */
    final OnPayListener l = (c, m, e) -> got.add(c + m + (e == null ? "" : e.getC2()));

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        BnSmallManager m = BnSmallManager.getInstance();
        m.setApplicationContext(app);
        m.setContext(app);
        m.setAppId("a1");
        m.setJunhaiChannel("c1");
        m.setSecret("bn_small_secret_placeholder");
        m.setUid("q1");
    }

    BnPayRequestEntity order(boolean paid) throws Exception {
        BnPayRequestEntity r = new BnPayRequestEntity(BnSmallController.toPayOrderInfo(new JSONObject(BuyTest.PAY)), l);
        new BnPayModel().pay("wxpay", r, (c, m, n, q) -> { });
        // The order is created asynchronously, so the test waits until the server's result, which
        // holds order_sn, is attached.
        TestSupport.idleUntil(() -> r.getBnOrderResultEntity() != null);
        if (paid) {
            pay(r);
        }
        return r;
    }

    static String pay(BnPayRequestEntity r) throws Exception {
        String sn = r.getBnOrderResultEntity().getOrder_sn();
        TestSupport.control("/stub/pay?order_sn=" + sn);
        return sn;
    }

    void query(BnPayRequestEntity r) throws Exception {
        got.clear();
        h.sendMessage(h.obtainMessage(BnQueryOrderHandler.WHAT_QUERY, r));
        TestSupport.idleUntil(() -> h.hasMessages(BnQueryOrderHandler.WHAT_RQUEST_AGAIN) || !got.isEmpty());
    }

    void ticks(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BnQueryOrderHandler.LOOP_TIME));
            TestSupport.idleUntil(() -> h.hasMessages(BnQueryOrderHandler.WHAT_RQUEST_AGAIN) || !got.isEmpty());
        }
    }

    @Test
    public void firstResult() throws Exception {
        // A second paid order is made first, so the check proves the result carries this request's
        // own order number.
        order(true);
        BnPayRequestEntity r = order(true);
        query(r);
        assertEquals("[2支付成功" + r.getBnOrderResultEntity().getOrder_sn() + "]", got.toString());
        // A request with the same order info but no created order fails at once with code 8 and
        // schedules no further poll.
        query(new BnPayRequestEntity(r.getOrderInfo(), l));
        assertEquals("[8获取订单号失败]", got.toString());
        assertFalse(h.hasMessages(BnQueryOrderHandler.WHAT_RQUEST_AGAIN));
    }

    @Test
    public void schedule() throws Exception {
        BnPayRequestEntity a = order(false);
        query(a);
        // Early polls run at every tick: the order is paid after ten ticks, and the very next tick
        // reports success.
        ticks(10);
        String sn = pay(a);
        assertEquals(0, got.size());
        ticks(1);
        assertEquals("[2支付成功" + sn + "]", got.toString());
        BnPayRequestEntity b = order(false);
        query(b);
        // Later the spacing grows: paid after twelve ticks, five more ticks give nothing, and the
        // sixth reports success.
        ticks(12);
        sn = pay(b);
        ticks(5);
        assertEquals(0, got.size());
        ticks(1);
        assertEquals("[2支付成功" + sn + "]", got.toString());
    }

    @Test
    public void expiry() throws Exception {
        BnPayRequestEntity r = order(false);
        query(r);
        // Polling gives up at the ninetieth tick and reports code 8 with the order number instead
        // of success.
        ticks(89);
        assertEquals(0, got.size());
        ticks(1);
        assertEquals("[8订单查询失败" + r.getBnOrderResultEntity().getOrder_sn() + "]", got.toString());
    }

    @Test
    public void failedQueryKeepsPolling() throws Exception {
        BnPayRequestEntity r = order(true);
        // Points the HTTP base at an unreachable port. The failed poll is not reported, and
        // polling continues.
        System.setProperty("bn.http.base", "http://127.0.0.1:1");
        query(r);
        ticks(1);
        assertEquals(0, got.size());
        // A success response whose record lacks order_sn is not treated as paid either.
        TestSupport.answerAll("{\"code\":1,\"msg\":\"成功\",\"data\":[{\"xl\":\"x\"}]}"); // a paid order without its number
        ticks(1);
        assertEquals(0, got.size());
        TestSupport.startServer();
        ticks(1);
        // Once TestSupport.startServer has run again, the next poll reports the payment.
        assertEquals("[2支付成功" + r.getBnOrderResultEntity().getOrder_sn() + "]", got.toString());
    }
}
