/*
 * Exercises BnOlSdkAdapter, which answers through name_callback_Ol: init options, login and logout
 * state in BnSdkData and Bugly, payment through BillingService, role-info merging and the
 * configured ids. setUp resets BnSdkData, builds the activity, and then clears the JS queue so
 * startup callbacks are not read as test results.
 */
package sdk;

import static org.junit.Assert.*;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.stub.BillingService;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BnOlSdkAdapterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons(BnSdkData.class);
        Robolectric.buildActivity(AppActivity.class).setup();
        TestSupport.clearJs();
    }

    @After
    public void tearDown() {
        // The paid flag is static, so it is reset for the tests that run after pay.
        BillingService.setPaid(false);
    }

    private static JSONObject js(String name) throws Exception {
        return new JSONObject(TestSupport.nextJs(name + "_callback_Ol"));
    }

    @Test
    public void init() throws Exception {
        // Empty input keeps the defaults (orientation 7, debug on), given keys override them, and
        // malformed JSON gives code 0.
        BnOlSdkAdapter.sdkInit("");
        JSONObject r = js("sdkInit");
        assertEquals(1, r.getInt("code"));
        assertEquals(7, r.getInt("orientation"));
        assertTrue(r.getBoolean("is_debug"));
        BnOlSdkAdapter.sdkInit("{\"orientation\":1,\"is_debug\":false}");
        r = js("sdkInit");
        assertEquals(1, r.getInt("orientation"));
        assertFalse(r.getBoolean("is_debug"));
        BnOlSdkAdapter.sdkInit("{bad");
        assertEquals(0, js("sdkInit").getInt("code"));
    }

    @Test
    public void login() throws Exception {
        BnOlSdkAdapter.sdkLogin();
        JSONObject r = js("sdkLogin");
        assertEquals(1, r.getInt("code"));
        assertFalse(r.getString("uid").isEmpty());
        assertFalse(r.getString("token").isEmpty());
    }

    @Test
    public void loginRspAndLogout() throws Exception {
        BnOlSdkAdapter.sdkLoginRsp("{\"uid\":\"ol_u7\",\"token\":\"t7\"}");
        JSONObject r = js("sdkLoginRsp");
        assertEquals(1, r.getInt("code"));
        // A valid login response stores the uid both in BnSdkData and as the Bugly user id.
        assertEquals("ol_u7", BnSdkData.getInstance().getChannelLoginEntity().getUid());
        assertEquals("ol_u7", CrashReport.getUserId());
        BnOlSdkAdapter.sdkLoginRsp("");
        assertEquals(0, js("sdkLoginRsp").getInt("code"));
        BnOlSdkAdapter.sdkLogout();
        assertEquals(1, js("sdkLogout").getInt("code"));
        // Logout removes the whole login entity, not just its uid.
        assertNull(BnSdkData.getInstance().getChannelLoginEntity());
    }

    @Test
    public void pay() throws Exception {
        // While unpaid, the request gets CODE_UNPAID and logs no purchase, so only one purchase
        // event is counted below.
        BnOlSdkAdapter.sdkPay("{\"amount\":1999}");
        assertEquals(BillingService.CODE_UNPAID, js("sdkPay").getInt("code"));
        BillingService.setPaid(true);
        BnOlSdkAdapter.sdkPay("{\"amount\":60000}");
        assertEquals(BillingService.CODE_PAID, js("sdkPay").getInt("code"));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("event purchase"));
        // split with limit -1 keeps a trailing empty piece, so pieces minus one is the exact count
        // even when the log ends with the phrase.
        assertEquals(1, log.toString().split("event purchase", -1).length - 1);
        // The logged amount is the requested 60000 divided by 100, that is 600.
        assertTrue(log.toString(), log.toString().contains("amount=600"));
    }

    @Test
    public void roles() throws Exception {
        // Role calls merge into one map. Earlier keys stay, role_name Ann is replaced by Bo, and
        // the unparsable update changes nothing, which leaves three keys.
        BnOlSdkAdapter.sdkCreateRole("{\"role_id\":\"r1\",\"role_name\":\"Ann\"}");
        BnOlSdkAdapter.sdkUpdateRole("{\"role_level\":5}");
        BnOlSdkAdapter.sdkInitRole("{\"role_name\":\"Bo\"}");
        BnOlSdkAdapter.sdkUpdateRole("not json");
        Map<String, Object> info = BnSdkData.getInstance().getUserInfo();
        assertEquals("r1", info.get("role_id"));
        assertEquals(5, info.get("role_level"));
        assertEquals("Bo", info.get("role_name"));
        assertEquals(3, info.size());
    }

    @Test
    public void ids() throws Exception {
        BnOlSdkAdapter.sdkGetGameId();
        assertEquals("yh_game_3001", js("sdkGetGameId").getString("game_id"));
        BnOlSdkAdapter.sdkGetChannelID();
        assertEquals("yh_channel_4001", js("sdkGetChannelID").getString("channel_id"));
        BnOlSdkAdapter.sdkGetAppId();
        assertEquals("yh_app_2001", js("sdkGetAppId").getString("app_id"));
        // getXmlChannel returns its value directly instead of through a callback.
        assertEquals("bn_channel_official", BnOlSdkAdapter.getXmlChannel());
        BnOlSdkAdapter.sdkGetAppInfo();
        JSONObject r = js("sdkGetAppInfo");
        assertEquals("yh_app_2001", r.getString("app_id"));
        assertEquals("yh_game_3001", r.getString("game_id"));
        assertEquals("yh_channel_4001", r.getString("channel_id"));
        assertEquals("com.jaltano.game", r.getString("package_name"));
    }
}
