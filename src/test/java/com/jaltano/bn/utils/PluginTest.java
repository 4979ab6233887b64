/*
 * Robolectric tests for plugin setup and package queries. Each test starts the local test server,
 * builds AppActivity and resets the PluginManager and PluginSubject singletons. Install and update
 * prompts are driven through the latest shown dialog. A shared callback records "finish" and
 * "close" in order, so each test can check which outcome a prompt produced.
 */
package com.jaltano.bn.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.sdk.utils.BnPackgeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Package that the wxlogin test installs at different version codes, first to trigger an
     * update and then to satisfy it.
     */
    private static final String PN = "com.xjcsdelegateservice.psdk00998";
    private final List<String> ev = new ArrayList<>();
    private final PluginManager.OnPluginInitCallBack cb = new PluginManager.OnPluginInitCallBack() {
        public void onFinish() {
            ev.add("finish");
        }

        public void onClose() {
            ev.add("close");
        }
    };
    private Activity act;
    private PluginManager pm;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Singletons are reset after the activity is built, so each test starts with a fresh
        // PluginManager whatever the activity's setup did.
        TestSupport.resetSingletons(PluginManager.class, PluginSubject.class);
        pm = PluginManager.getInstance();
    }

    private void config() throws Exception {
        pm.initConfig(act);
        String apk = act.getFilesDir() + "/jaltano/sdk/plugin/GamePlugin";
        // The copied APK appears asynchronously, so config polls until it reports version code 3.
        TestSupport.idleUntil(() -> BnPackgeManager.getSdCardVC(act, apk) == 3);
    }

    private void install(String p, int vc) {
        PackageInfo i = new PackageInfo();
        i.packageName = p;
        i.versionCode = vc;
        i.versionName = "v" + vc;
        // Registers a fake installed package. versionName is "v" plus the code, so 3 gives "v3",
        // which wxlogin checks.
        shadowOf(act.getPackageManager()).installPackage(i);
    }

    private static View find(View v, String t) {
        // The match is exact, so searching for "同意" never hits the "不同意" button.
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), t);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static View find(String t) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has been dismissed, which is how the tests check
        // that a click closed it.
        return d.isShowing() ? find(d.getWindow().getDecorView(), t) : null;
    }

    @Test
    public void initConfig() throws Exception {
        config(); // waits until the copied APK reads as versionCode 3
    }

    @Test
    public void installHint() throws Exception {
        config();
        pm.initPlugin(act, "pay", cb);
        // With no plugin installed, the first request shows the install prompt.
        assertNotNull(find("当前未安装游戏辅助插件，是否同意安装游戏辅助插件？"));
        find("不同意").performClick();
        assertNull(find("同意"));
        pm.initPlugin(act, "pay", cb);
        // The decline is remembered: the second request shows no new dialog, so one dialog in
        // total has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Clearing the "bn_sdk" preferences forgets the decline, so the prompt appears again.
        act.getSharedPreferences("bn_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        pm.initPlugin(act, "pay", cb);
        find("同意").performClick();
        // Agreeing starts an installer view of the copied APK through the file provider. The two
        // declines each report "finish" and agreeing reports "close".
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://com.jaltano.sdk.fileProvider/bn_files/jaltano/sdk/plugin/GamePlugin",
                i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(asList("finish", "finish", "close"), ev);
    }

    @Test
    public void wxlogin() throws Exception {
        config();
        install(PN, 1);
        for (int n = 0; n < 2; n++) { // v1 is forced: declining neither finishes nor silences it
            pm.initPlugin(act, "wxlogin", cb);
            assertNotNull(find("游戏官方红包插件有新版本，未更新无法使用该功能，是否同意更新红包插件？"));
            find("不同意").performClick();
        }
        // Two prompts and two declines still produce no event.
        assertEquals(asList(), ev);
        install(PN, 3);
        pm.initPlugin(act, "wxlogin", cb);
        // With version 3 installed, no further dialog appears (the two from the loop remain the
        // total) and the request finishes directly.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(asList("finish"), ev);
        assertEquals("v3", pm.getPluginVersionName(act, PN));
        // With version 3 installed, target version 2 reads true and 3 reads false.
        assertTrue(PluginManager.isFuTargetVersion(act, 2));
        assertFalse(PluginManager.isFuTargetVersion(act, 3));
    }

    @Test
    public void subject() {
        // Only a bundle whose BI_CODE is 400002 forwards its "code" to the login listener. 400001
        // and a bundle without BI_CODE are ignored, so the list ends as just "c400002".
        PluginSubject.getInstance().setOnWxLoginResult(ev::add);
        for (int c : new int[]{400002, 400001}) {
            Bundle b = new Bundle();
            b.putInt("BI_CODE", c);
            b.putString("code", "c" + c);
            PluginSubject.getInstance().onAction(b);
        }
        Bundle b = new Bundle();
        b.putString("code", "x");
        PluginSubject.getInstance().onAction(b);
        assertEquals(asList("c400002"), ev);
    }

    @Test
    public void packages() {
        for (String p : new String[]{"com.x.huawei", "com.huawei.x", "com.tencent.tmgp.y", "com.foo"}) {
            install(p, 7);
        }
        assertEquals("installed", BnPackgeManager.isInstalledApp(act, "com.x.huawei"));
        // An absent package reads as "unknown", not as a definite not-installed answer.
        assertEquals("unknown", BnPackgeManager.isInstalledApp(act, "com.none")); // only our launcher visible
        assertTrue(BnPackgeManager.hasApp(act, "com.foo"));
        assertFalse(BnPackgeManager.hasApp(act, "com.none"));
        // Of the four installs, only com.x.huawei and com.tencent.tmgp.y are listed, plus the
        // app's own package. com.huawei.x and com.foo are left out.
        assertEquals(new TreeSet<>(asList("com.x.huawei", "com.tencent.tmgp.y", act.getPackageName())),
                BnPackgeManager.getAppInfo(act).keySet());
        for (int i = 0; i < 60; i++) {
            install("com.g" + i + ".huawei", 1);
        }
        Map<String, String> m = BnPackgeManager.getAppInfo(act);
        // After 60 more matching installs the map holds 55 entries, and the tencent entry is still
        // among them.
        assertEquals(55, m.size());
        assertTrue(m.containsKey("com.tencent.tmgp.y"));
        // The native plugin version is the installed versionCode, or 0 when the package is absent.
        // The assets plugin reports 3, the same version as the copied APK.
        assertEquals(7, BnPackgeManager.getNativePluginVC(act, "com.foo"));
        assertEquals(0, BnPackgeManager.getNativePluginVC(act, "com.none"));
        assertEquals(3, BnPackgeManager.getAssetsPluginVC(act));
    }
}
