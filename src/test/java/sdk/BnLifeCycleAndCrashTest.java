/*
 * Checks lifecycle forwarding, crash capture and upload to the stub server, error-stack trimming
 * and Bugly user handling. setUp starts the server and clears the BnSdkData singleton so no login
 * state remains. It then sets up an AppActivity, whose startup runs crash init. Tests tag their
 * messages with System.nanoTime so a report left on the server by an earlier test is never taken
 * for theirs.
 */
package sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.ChannelLoginEntity;
import com.jaltano.sdk.ui.widget.BuglyUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BnLifeCycleAndCrashTest {

    private ActivityController<AppActivity> ac;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons(BnSdkData.class);
        ac = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Joins all captured log messages, one per line, for substring searches.
     */
    private static String logs() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            b.append(i.msg).append('\n');
        }
        return b.toString();
    }

    /**
     * Returns the first report stored under path whose JSON text contains msg, or null when none
     * does yet. Checked exceptions become unchecked so the method can run inside idleUntil
     * lambdas.
     */
    private static JSONObject report(String path, String msg) {
        try {
            JSONArray a = new JSONObject(TestSupport.control("/stub/reports?path=" + path)).getJSONArray("data");
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).toString().contains(msg)) {
                    return a.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void lifecycle() {
        // The activity controller has no onActivityResult step, so that callback is fed through
        // BnLifeCycleHelper directly.
        ac.pause().stop().restart().resume().newIntent(new Intent("x")).windowFocusChanged(true);
        BnLifeCycleHelper.getInstance().onActivityResult(ac.get(), 7, 0, null);
        ac.pause().stop().destroy();
        String log = logs();
        // Each event must be logged by both the platform side and the small-SDK controller, so the
        // helper must pass every callback to both.
        for (String ev : new String[]{"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onNewIntent",
                "onWindowFocusChanged", "onActivityResult", "onDestroy"}) {
            assertTrue(ev, log.contains("[BN_Platform] " + ev));
            assertTrue(ev, log.contains("[BnSmallController] " + ev));
        }
    }

    @Test
    public void crashStackKeptThenUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Crash init already ran once during activity setup and logged result 1.
        assertTrue(logs().contains("init bn bug crash result 1"));
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        try {
            // Cleared so the next init installs its handler again, on top of the recording one.
            TestSupport.resetSingletons(BnCrashLib.class);
            // Set before init so the SDK's handler has a previous handler to pass crashes on to.
            // The finally block restores the original for later tests.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
            BnBugCrashUtils.init(app);
            RuntimeException boom = new RuntimeException("boom_" + System.nanoTime());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            // The crash is kept and also handed on unchanged to the previous handler.
            assertSame(boom, chained.get(0));
            File dir = new File(app.getFilesDir(), "bn_crash");
            // Exactly one stack file waits in files/bn_crash until the next init.
            assertEquals(1, dir.list().length);
            // A second init, like the next launch, uploads the kept file with app id and channel
            // and then deletes it.
            BnBugCrashUtils.init(app);
            TestSupport.idleUntil(() -> dir.list().length == 0);
            JSONObject r = report("/crash/stack", boom.getMessage());
            assertEquals("yh_app_2001", r.getString("app_id"));
            assertEquals("bn_channel_official", r.getString("ch"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void events() throws Exception {
        BnSdkData.getInstance().setChannelLoginEntity(new ChannelLoginEntity("ev_u1"));
        String m = "m" + System.nanoTime();
        BnBugCrashUtils.uploadEvent("ClsA", m + "e");
        BnBugCrashUtils.uploadPayEvent("ClsB", m + "p");
        // Both uploads run asynchronously, so the wait ends only once both unique markers appear
        // under /crash/event.
        TestSupport.idleUntil(() -> report("/crash/event", m + "p") != null && report("/crash/event", m + "e") != null);
        JSONObject e = report("/crash/event", m + "e");
        assertEquals("err", e.getString("event"));
        assertEquals("ClsA", e.getString("cls"));
        // The uid comes from the channel login entity set above.
        assertEquals("ev_u1", e.getString("uid"));
        assertEquals("yh_app_2001", e.getString("app_id"));
        assertEquals("bn_channel_official", e.getString("ch"));
        assertEquals("aiaperr", report("/crash/event", m + "p").getString("event"));
    }

    @Test
    public void errorStack() {
        Exception small = new Exception("s");
        small.setStackTrace(new StackTraceElement[0]);
        assertEquals(android.util.Log.getStackTraceString(small), BnBugCrashUtils.getErrorStack(small));
        // A 3000-character message makes the trace longer than the cap, so the result is the first
        // 1024 characters of the full trace.
        Exception big = new Exception(new String(new char[3000]).replace('\0', 'x'));
        String s = BnBugCrashUtils.getErrorStack(big);
        assertEquals(1024, s.length());
        assertTrue(android.util.Log.getStackTraceString(big).startsWith(s));
    }

    @Test
    public void bugly() {
        CrashReport.setUserId("before");
        BuglyUtils.login();
        // The first login runs with no entity at all (cleared in setUp) and the second with an
        // empty uid; neither may change the Bugly user id.
        BnSdkData.getInstance().setChannelLoginEntity(new ChannelLoginEntity(""));
        BuglyUtils.login();
        assertEquals("before", CrashReport.getUserId());
        // Two "uid is null" messages split the log into three pieces.
        assertEquals(3, logs().split("uid is null").length);
        BuglyUtils.queryId();
        BuglyUtils.crash(new RuntimeException("handled"));
        assertTrue(logs(), logs().contains("the bugly id is:bugly_app_placeholder"));
    }
}
