/*
 * Robolectric end-to-end tests of the payment SDK, run through BnSdkAdapter and BnSmallSdk against
 * the local test server. Each test starts by resetting the payment singletons, clearing queued
 * JavaScript callbacks and building AppActivity. Results are read back as the JSON each adapter
 * call sends to its "<method>_callback", and msg reduces that JSON to code plus message. Paid
 * history is made directly with BnPayModel plus the server's stub payment.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnProductEntity;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.BnSmallController;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import sdk.BnSdkAdapter;
import sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * A complete order: 6.00 for commodity p60 with game order cp1. onePayAtATime leaves out
     * amount and cp_trade_sn to provoke a parameter error.
     */
    static final String PAY = "{\"amount\":\"6.00\",\"commodity\":\"60钻石\",\"commodity_id\":\"p60\",\"cp_trade_sn\":\"cp1\"}";
    Activity act;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons(BnPaySdk.class, BnSmallSdk.class, BnSmallManager.class);
        TestSupport.clearJs();
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static JSONObject js(String name) throws Exception {
        return new JSONObject(TestSupport.nextJs(name));
    }

    static String msg(JSONObject r) throws Exception {
        // For example, code 2 with message 支付成功 becomes "2支付成功".
        return r.getInt("code") + r.getJSONObject("data").getString("msg");
    }

    static Object get(Object o, String name) throws Exception {
        // Reads a private field by name. The tests use it to reach the dialog's request and the
        // SDK's polling handler.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void init() throws Exception {
        BnSdkAdapter.sdkInit("{}");
        // Initialisation answers code 1 even for an empty JSON config.
        assertEquals(1, js("sdkInit_callback").getInt("code"));
    }

    Fragment dialog() throws Exception {
        // The pay dialog is a fragment tagged "pay" that is added asynchronously, so the test
        // waits until it exists.
        TestSupport.idleUntil(() -> act.getFragmentManager().findFragmentByTag("pay") != null);
        return act.getFragmentManager().findFragmentByTag("pay");
    }

    void click(Fragment f, String text) throws Exception {
        ViewGroup g = (ViewGroup) f.getView();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Every direct child of the dialog is treated as a TextView and matched by exact text.
            if (((TextView) g.getChildAt(i)).getText().toString().equals(text)) {
                g.getChildAt(i).performClick();
            }
        }
        if (text.equals("关闭")) {
            // Closing removes the fragment asynchronously; the test waits so the next step sees no
            // dialog.
            TestSupport.idleUntil(() -> act.getFragmentManager().findFragmentByTag("pay") == null);
        }
    }

    static String order() throws Exception {
        // No listener is attached; only the order creation and the stub payment matter here.
        BnPayRequestEntity r = new BnPayRequestEntity(BnSmallController.toPayOrderInfo(new JSONObject(PAY)), null);
        new BnPayModel().pay("wxpay", r, (c, m, n, q) -> { });
        TestSupport.idleUntil(() -> r.getBnOrderResultEntity() != null);
        String sn = r.getBnOrderResultEntity().getOrder_sn();
        TestSupport.control("/stub/pay?order_sn=" + sn);
        return sn;
    }

    static String sns(JSONObject r) throws Exception {
        // Order lists come back under code 2. The result is the order numbers, each followed by a
        // comma, e.g. "a,b,".
        assertEquals(2, r.getInt("code"));
        JSONArray o = r.getJSONObject("data").getJSONArray("orders");
        String s = "";
        for (int i = 0; i < o.length(); i++) {
            s += o.getJSONObject(i).getString("order_sn") + ",";
        }
        return s;
    }

    @Test
    public void pay() throws Exception {
        init();
        BnSdkAdapter.sdkPay(PAY);
        Fragment f = dialog();
        click(f, "微信支付");
        BnPayRequestEntity r = (BnPayRequestEntity) get(f, "bnPayRequestEntity");
        Handler h = (Handler) get(BnPaySdk.getInstance(), "bnQueryOrderHandler");
        // Waiting for a scheduled re-poll shows that the first query found the order unpaid before
        // the stub marks it paid.
        TestSupport.idleUntil(() -> h.hasMessages(BnQueryOrderHandler.WHAT_RQUEST_AGAIN));
        String sn = r.getBnOrderResultEntity().getOrder_sn();
        TestSupport.control("/stub/pay?order_sn=" + sn);
        // Eleven one-second steps give the poller time to see the payment. Each step includes a
        // short real sleep so the server thread can answer.
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        JSONObject d = js("sdkPay_callback");
        assertEquals("2支付成功", msg(d));
        // The success callback carries order_sn, cp_trade_sn, commodity_id and amount in exactly
        // this key order.
        assertEquals("{\"order_sn\":\"" + sn + "\",\"cp_trade_sn\":\"cp1\",\"commodity_id\":\"p60\",\"amount\":\"6.00\"}",
                d.getJSONObject("data").getJSONObject("order").toString());
    }

    @Test
    public void onePayAtATime() throws Exception {
        BnSdkAdapter.sdkPay("{\"commodity\":\"x\",\"commodity_id\":\"p\"}");
        // Missing fields fail before any dialog opens, with code 1 and a parameter error.
        assertEquals("1下单失败，请检查参数是否正确", msg(js("sdkPay_callback")));
        BnSdkAdapter.sdkPay(PAY);
        Fragment f = dialog();
        BnSdkAdapter.sdkPay(PAY);
        // While a pay dialog is open, another pay is refused with code 1 and a duplicate-payment
        // message.
        assertEquals("1当前正在支付，请勿重复支付", msg(js("sdkPay_callback")));
        click(f, "关闭");
        BnSdkAdapter.sdkPay(PAY);
        click(dialog(), "微信支付");
        // Without sdkInit, choosing WeChat pay answers code 1 and the dialog closes by itself. A
        // new pay then opens the dialog again.
        assertEquals(1, js("sdkPay_callback").getInt("code"));
        TestSupport.idleUntil(() -> act.getFragmentManager().findFragmentByTag("pay") == null);
        BnSdkAdapter.sdkPay(PAY);
        dialog();
    }

    @Test
    public void repair() throws Exception {
        init();
        String a = order(), b = order();
        BnSdkAdapter.setOnRepairListener();
        JSONObject r = js("setOnRepairListener_callback");
        // The repair list holds both paid orders in creation order, each with its game order,
        // commodity and amount.
        assertEquals(a + "," + b + ",", sns(r));
        JSONObject o = r.getJSONObject("data").getJSONArray("orders").getJSONObject(1);
        assertEquals("cp1p606.00", o.getString("cp_trade_sn") + o.getString("commodity_id") + o.getString("amount"));
        BnSdkAdapter.sdkSendProduct("{\"order_sn\":\"" + a + "\"}");
        Context ctx = RuntimeEnvironment.getApplication();
        // Sending the product for a records it in the local order list, and it drops out of later
        // repair lists.
        TestSupport.idleUntil(() -> BnPayOrderService.getOrderList(ctx).contains(a));
        BnSdkAdapter.setOnRepairListener();
        assertEquals(b + ",", sns(js("setOnRepairListener_callback")));
        // Saving b by hand has the same effect, leaving the list empty.
        BnPayOrderService.saveOrder(ctx, b);
        BnSdkAdapter.setOnRepairListener();
        assertEquals("", sns(js("setOnRepairListener_callback")));
        // A paid record that lacks order_sn still counts as one repair entry.
        TestSupport.answerAll("{\"code\":1,\"msg\":\"成功\",\"data\":[{\"xl\":\"x\"}]}"); // a paid order without its number
        BnSdkAdapter.setOnRepairListener();
        assertEquals(1, js("setOnRepairListener_callback").getJSONObject("data").getJSONArray("orders").length());
    }

    @Test
    public void repairBeforeInit() throws Exception {
        int[] n = {0};
        BnSmallSdk.getInstance().setOnRepairListener((c, m, o) -> n[0]++);
        TestSupport.idleUntil(() -> true);
        // A listener set before init is not called. init calls it once, and a second init does not
        // call it again.
        assertEquals(0, n[0]);
        init();
        TestSupport.idleUntil(() -> n[0] == 1);
        init();
        // Repeated idle-and-sleep rounds give any extra call time to arrive before the count is
        // checked.
        for (int i = 0; i < 20; i++) {
            TestSupport.idleUntil(() -> true);
            Thread.sleep(20);
        }
        assertEquals(1, n[0]);
    }

    @Test
    public void products() throws Exception {
        Object[] r = new Object[3];
        List<String> ids = Arrays.asList("p300", "p1");
        BnSmallSdk.getInstance().getSubProductInfo(ids, (c, d) -> r[0] = c);
        TestSupport.idleUntil(() -> r[0] != null);
        // Before init, the sub-product query answers 0 at once.
        assertEquals(0, r[0]);
        init();
        BnSmallSdk.getInstance().getProductList(act, (c, m, p) -> r[1] = p);
        BnSmallSdk.getInstance().getSubProductInfo(ids, (c, d) -> r[2] = c + "" + d);
        TestSupport.idleUntil(() -> r[1] != null && r[2] != null);
        String s = "";
        for (BnProductEntity p : (List<BnProductEntity>) r[1]) {
            s += p.getCommodity_id() + p.getCommodity() + p.getMoney();
        }
        // The list has p60, p300 and p680 in server order. The sub-product query keeps only known
        // ids, so p1 is dropped.
        assertEquals("p6060钻石6.00p300300钻石30.00p680680钻石68.00", s);
        assertEquals("1{\"products\":[{\"commodity_id\":\"p300\",\"commodity\":\"300钻石\",\"money\":\"30.00\"}]}", r[2]);
    }

    @Test
    public void addMoney() throws Exception {
        int[] c = {-1};
        BnSmallSdk.getInstance().addMoney(act, "{", (code, d) -> c[0] = code);
        // Malformed JSON fails with code 0 and opens no dialog.
        assertEquals(0, c[0]);
        BnSmallSdk.getInstance().addMoney(act, PAY, (code, d) -> c[0] = code);
        ViewGroup g = (ViewGroup) dialog().getView();
        // The dialog's first child shows the commodity and amount taken from the order JSON.
        assertEquals("商品：60钻石  金额：6.00元", ((TextView) g.getChildAt(0)).getText().toString());
        click(dialog(), "微信支付");
        TestSupport.idleUntil(() -> c[0] == 1);
    }

    @Test
    public void openShopping() throws Exception {
        int[] c = {-1};
        BnSmallSdk.getInstance().openShopping(act, "com.game", (code, d) -> c[0] = code);
        // With no activity for market: links, the call answers 0. Once one is registered, it
        // answers 1 and opens the store page for the given package.
        assertEquals(0, c[0]);
        ComponentName cn = new ComponentName("com.store", "com.store.Main");
        ShadowPackageManager pm = shadowOf(act.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("market");
        pm.addIntentFilterForActivity(cn, f);
        BnSmallSdk.getInstance().openShopping(act, "com.game", (code, d) -> c[0] = code);
        assertEquals(1, c[0]);
        assertEquals("market://details?id=com.game", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
