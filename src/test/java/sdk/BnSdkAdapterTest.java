/*
 * Tests BnSdkAdapter and the small SDK behind it against the stub server: init and uid storage,
 * sharing and outside links, device services, local and server save data, offline notice, ads with
 * their Longrui reports, downloads, custom events, runtime permissions, exit, and the metadata
 * switches that block init. Every adapter call answers on name_callback with a code and a data
 * object, which js and data read. setUp resets both small-SDK singletons and the JS queue before
 * building a fresh activity. Server-side reports are not reset, so report counts are compared with
 * values taken at the start of a test.
 */
package sdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;

import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.RC4;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BnSdkAdapterTest {

    private String base;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // The base URL of the stub server, used to build download links.
        base = TestSupport.startServer();
        TestSupport.resetSingletons(BnSmallSdk.class, BnSmallManager.class);
        TestSupport.clearJs();
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static JSONObject js(String name) throws Exception {
        return new JSONObject(TestSupport.nextJs(name + "_callback"));
    }

    private static JSONObject data(String name) throws Exception {
        return js(name).getJSONObject("data");
    }

    /**
     * Asserts the status code together with the data.msg text.
     */
    private static void check(JSONObject r, int code, String msg) throws Exception {
        assertEquals(code, r.getInt("code"));
        assertEquals(msg, r.getJSONObject("data").getString("msg"));
    }

    private static String reports(String path) {
        try {
            return TestSupport.control("/stub/reports?path=" + path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the Longrui records of one type by the occurrences of "type":"N" with its quotes, so
     * type 1 never matches type 10. The -1 limit keeps a trailing empty piece; for example, two
     * matches give three pieces and a count of 2.
     */
    private static int lr(int type) {
        return reports("/longrui/report").split("\"type\":\"" + type + "\"", -1).length - 1;
    }

    private static String init() throws Exception {
        BnSdkAdapter.sdkInit("{\"orientation\":1}");
        JSONObject r = js("sdkInit");
        assertEquals(1, r.getInt("code"));
        return r.getJSONObject("data").getString("uid");
    }

    /**
     * Wraps the text as the data field that sdkSaveData reads, and requires the success message.
     */
    private static void save(String text) throws Exception {
        BnSdkAdapter.sdkSaveData(new JSONObject().put("data", text).toString());
        check(js("sdkSaveData"), 1, "保存数据成功");
    }

    private static String getData() throws Exception {
        BnSdkAdapter.sdkGetData();
        return data("sdkGetData").getString("data");
    }

    /**
     * Puts a record for uid straight into the stub store in the version-2 form, with RC4-encoded
     * content, without going through the SDK.
     */
    private static void serverPut(String uid, String text) throws Exception {
        String v2 = new JSONObject().put("bnsycVERSION", 2)
                .put("content", RC4.encode_RC4(text, "bn_small_secret_placeholder")).toString();
        TestSupport.control("/light-game-api/date-persistence?action=save&uid=" + uid
                + "&content=" + URLEncoder.encode(v2, "UTF-8"));
    }

    @Test
    public void sdkInit() throws Exception {
        // Read before init because the server still holds reports from earlier tests.
        int before = lr(1);
        String uid = init();
        assertTrue(uid.matches("u\\d+"));
        // The uid is also stored in the jaltano preferences under small_uid.
        assertEquals(uid, act.getSharedPreferences("jaltano", Context.MODE_PRIVATE).getString("small_uid", ""));
        // The register report is sent asynchronously, so the count is polled until it rises.
        TestSupport.idleUntil(() -> lr(1) > before);
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.startsWith("event register")));
    }

    @Test
    public void shareAndOpenOutsideApp() throws Exception {
        // Share opens a chooser wrapping an ACTION_SEND that carries the content text.
        BnSdkAdapter.sdkShare("{\"content\":\"一起玩\"}");
        check(js("sdkShare"), 1, "分享成功");
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("一起玩", send.getStringExtra(Intent.EXTRA_TEXT));
        BnSdkAdapter.sdkOpenOutsideApp("{\"url\":\"https://example.com/a\"}");
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
    }

    @Test
    public void shakeNetworkTime() throws Exception {
        BnSdkAdapter.sdkShake("{\"time\":300,\"type\":\"strong\"}");
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BnSdkAdapter.sdkNetworkState();
        assertEquals("wifi", data("sdkNetworkState").getString("state"));
        // No active network is reported as none.
        shadowOf(cm).setActiveNetworkInfo(null);
        BnSdkAdapter.sdkNetworkState();
        assertEquals("none", data("sdkNetworkState").getString("state"));
        BnSdkAdapter.sdkGetServiceTime();
        // Service time is in seconds, so it is compared with local milliseconds divided by 1000,
        // allowing 60 s of drift.
        assertTrue(Math.abs(data("sdkGetServiceTime").getLong("time") - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void saveThenGet() throws Exception {
        save("{\"level\":3}");
        assertEquals("{\"level\":3}", getData());
        // An empty data string is rejected before anything is stored.
        BnSdkAdapter.sdkSaveData("{\"data\":\"\"}");
        check(js("sdkSaveData"), 0, "保存数据失败，数据为空");
    }

    @Test
    public void forceUpThenServerData() throws Exception {
        init();
        // object_id picks a save slot, and reading slot1 back returns exactly what was uploaded.
        BnSdkAdapter.sdkForceUpData("{\"object_id\":\"slot1\",\"data\":\"y1\"}");
        check(js("sdkForceUpData"), 1, "上传持久化数据成功");
        BnSdkAdapter.sdkGetSerivceGameData("{\"object_id\":\"slot1\"}");
        JSONObject r = js("sdkGetSerivceGameData");
        assertEquals(1, r.getInt("code"));
        assertEquals("y1", r.getJSONObject("data").getString("data"));
        // With a null callback the upload's end can only be seen on the server, so the stub is
        // polled until slot2 holds content.
        BnPerCacheManager.getInstance().forceUpGameData("slot2", "y2", null); // nobody waits for this upload
        TestSupport.idleUntil(() -> {
            try {
                return TestSupport.control("/light-game-api/date-persistence?object_id=slot2").contains("content");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        BnSdkAdapter.sdkGetSerivceGameData("{\"object_id\":\"slot2\"}");
        assertEquals("y2", data("sdkGetSerivceGameData").getString("data"));
    }

    @Test
    public void offlineListener() throws Exception {
        String uid = init();
        // The listener is registered first, then the stub flags the uid. The next server request,
        // here a game-data read, brings the notice back on the listener's callback.
        BnSdkAdapter.sdkOnOfflineListener();
        TestSupport.control("/stub/offline?uid=" + uid);
        BnSdkAdapter.sdkGetSerivceGameData("{}");
        check(js("sdkOnOfflineListener"), 1, "账号已在其他设备登录");
    }

    @Test
    public void adsAndLongruiReports() throws Exception {
        // Counts of Longrui types 5 to 8 before the ad calls; each must rise afterwards.
        int[] before = {lr(5), lr(6), lr(7), lr(8)};
        BnSdkAdapter.sdkLoadingAd("{\"adpos_id\":\"r1\"}");
        JSONObject r = js("sdkLoadingAd");
        assertEquals(1, r.getInt("code"));
        assertEquals("r1", r.getJSONObject("data").getString("adpos_id"));
        BnSdkAdapter.sdkAd("{\"adpos_id\":\"r1\"}");
        // One sdkAd call answers twice, first with code 1 and then with code 2.
        assertEquals(1, js("sdkAd").getInt("code"));
        assertEquals(2, js("sdkAd").getInt("code"));
        for (int t = 5; t <= 8; t++) {
            // Copied so the lambda captures an effectively final value.
            int type = t;
            TestSupport.idleUntil(() -> lr(type) > before[type - 5]);
        }
    }

    @Test
    public void download() throws Exception {
        // Downloads the stub's pay page for an unknown order as p.html, then reads the returned
        // path to confirm that the page body was saved.
        BnSdkAdapter.sdkDownload("{\"url\":\"" + base + "/pay/page?order_sn=x\",\"name\":\"p.html\"}");
        File file = new File(data("sdkDownload").getString("path"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("订单不存在"));
        BnSdkAdapter.sdkDownload("{}");
        check(js("sdkDownload"), 0, "下载地址为空");
    }

    @Test
    public void customAction() throws Exception {
        BnSdkAdapter.sdkCustomAction("{\"event\":\"lv_up\",\"level\":7}");
        TestSupport.idleUntil(() -> reports("/light-game-api/game-upload").contains("lv_up"));
        // The upload carries the small-app id along with the event.
        assertTrue(reports("/light-game-api/game-upload").contains("bn_small_app_1001"));
    }

    @Test
    public void permissionExitAndNativeBridge() throws Exception {
        int[] code = {-1};
        JSONObject[] got = new JSONObject[1];
        ICallBack cb = (c, d) -> {
            code[0] = c;
            got[0] = d;
        };
        String[] cam = {Manifest.permission.CAMERA};
        // Three rounds: granted, denied, and an empty result array such as a cancelled request
        // returns. Only the first gives code 1, and only the first two list the permission under
        // granted or denied.
        int[][] results = {{PERMISSION_GRANTED}, {PERMISSION_DENIED}, {}};
        for (int i = 0; i < 3; i++) {
            // A fresh activity each round, so getLastRequestedPermission sees only this round's
            // request.
            Activity a = Robolectric.buildActivity(AppActivity.class).setup().get();
            BnSmallSdk.getInstance().onRequestRunPermission(a, Arrays.asList(cam), cb);
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            assertEquals(cam[0], req.requestedPermissions[0]);
            BnLifeCycleHelper.getInstance().onRequestPermissionsResult(a, req.requestCode, i < 2 ? cam : new String[0], results[i]);
            assertEquals(i == 0 ? 1 : 0, code[0]);
            if (i < 2) {
                assertEquals(cam[0], got[0].getJSONArray(i == 0 ? "granted" : "denied").getString(0));
            }
        }
        String phone = Manifest.permission.READ_PHONE_STATE; // CAMERA already held
        shadowOf(act.getApplication()).grantPermissions(cam);
        // Only the permission not yet held is requested, yet the final callback lists both as
        // granted, in the order asked.
        BnSmallSdk.getInstance().onRequestRunPermission(act, Arrays.asList(cam[0], phone), cb);
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{phone}, req.requestedPermissions);
        BnLifeCycleHelper.getInstance().onRequestPermissionsResult(act, req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(1, code[0]);
        assertEquals(new JSONArray(Arrays.asList(cam[0], phone)).toString(), got[0].getJSONArray("granted").toString());
        NativeBridge.sendDataToLongrui("{}");
        // exit finishes the activity and reports 1 on the same callback.
        BnSmallSdk.getInstance().exit(act, cb);
        assertTrue(act.isFinishing());
        assertEquals(1, code[0]);
    }

    @Test
    public void initRules() throws Exception {
        // Manifest metadata is edited in place, and the following calls already see the change.
        Bundle meta = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo.metaData;
        meta.remove("BN_SMALL_APP_ID");
        BnSdkAdapter.sdkInit("{}");
        check(js("sdkInit"), 0, "初始化失败，appId为空");
        // With the master switch off, both init and later calls are refused with the same message.
        meta.putString("BN_ALL_SWITCH", "false");
        BnSdkAdapter.sdkInit("{}");
        check(js("sdkInit"), 0, "当前功能已关闭");
        BnSdkAdapter.sdkGetServiceTime();
        check(js("sdkGetServiceTime"), 0, "当前功能已关闭");
    }

    @Test
    public void noUidWithoutInit() throws Exception {
        BnSdkAdapter.sdkGetSerivceGameData("{}");
        // Without init there is no uid, so the server read is refused.
        check(js("sdkGetSerivceGameData"), 0, "获取用户ID失败，请先初始化");
    }

    @Test
    public void getDataLocalThenServer() throws Exception {
        // Trace: the local save L wins over the server record S. After the forced upload F and a
        // later local save L2, sdkGetData returns F, and the server read then reports no archive.
        // Once S is put back, sdkGetData returns L2.
        String uid = init();
        save("L");
        serverPut(uid, "S");
        assertEquals("L", getData());
        BnSdkAdapter.sdkForceUpData("{\"data\":\"F\"}");
        check(js("sdkForceUpData"), 1, "上传持久化数据成功");
        save("L2");
        assertEquals("F", getData());
        BnSdkAdapter.sdkGetSerivceGameData("{}");
        check(js("sdkGetSerivceGameData"), 0, "没有存档数据");
        serverPut(uid, "S");
        assertEquals("L2", getData());
    }

    @Test
    public void uidPersistsAcrossFreshManager() throws Exception {
        init();
        BnSdkAdapter.sdkForceUpData("{\"data\":\"p\"}");
        // Consumes the upload's callback so the next js read belongs to the server read below.
        js("sdkForceUpData");
        TestSupport.resetSingletons(BnSmallManager.class);
        // The rebuilt manager must recover the earlier uid without a new init, because the read
        // below finds that uid's server record.
        BnQdSDK.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
        BnSdkAdapter.sdkGetSerivceGameData("{}");
        assertEquals("p", data("sdkGetSerivceGameData").getString("data"));
    }

    @Test
    public void adRules() throws Exception {
        // An empty or missing adpos_id is refused, and showing an ad position that was never
        // loaded fails.
        BnSdkAdapter.sdkLoadingAd("{\"adpos_id\":\"\"}");
        check(js("sdkLoadingAd"), 0, "广告位ID不能为空");
        BnSdkAdapter.sdkAd("{}");
        check(js("sdkAd"), 0, "广告位ID不能为空");
        BnSdkAdapter.sdkAd("{\"adpos_id\":\"never\"}");
        check(js("sdkAd"), 0, "广告未加载");
    }
}
