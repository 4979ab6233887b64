/*
 * Checks a cold start. The test application must already be the SDK's stored context, and
 * configuration must yield the app id, channel and Bugly id. Once the activity is set up, two
 * adapter calls must answer through their JS callbacks.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jaltano.sdk.utils.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        assertSame(RuntimeEnvironment.getApplication(), ProxyApplication.context);
        assertEquals("yh_app_2001", SdkManager.getInstance().getSdkInfo().appId);
        assertEquals("bn_channel_official", SdkManager.getInstance().getSdkInfo().xmlChannel);
        assertEquals("bugly_app_placeholder", CrashReport.getAppID());
        Robolectric.buildActivity(AppActivity.class).setup();
        BnSdkAdapter.sdkNetworkState();
        // The plain adapter answers on name_callback, and the Ol adapter on name_callback_Ol.
        assertEquals(1, new JSONObject(TestSupport.nextJs("sdkNetworkState_callback")).getInt("code"));
        BnOlSdkAdapter.sdkGetAppId();
        assertEquals("yh_app_2001", new JSONObject(TestSupport.nextJs("sdkGetAppId_callback_Ol")).getString("app_id"));
    }
}
