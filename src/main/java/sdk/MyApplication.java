/*
 * After BN_Application's own setup at process start, installs MultiDex and initializes BnQdSDK and
 * the utility library. It also initializes the SharedPreferencesUtil store that the adapters write
 * dates into, named after the package with a _preference suffix. Then it initializes LRUtil and
 * AppLog, with auto start enabled.
 */
package sdk;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.sdk.platform.BN_Application;

import org.cocos2dx.javascript.longrui.LRUtil;
import org.cocos2dx.javascript.longrui.SharedPreferencesUtil;

public class MyApplication extends BN_Application {
         @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        BnQdSDK.getInstance().applicationCreate(this);
        Utils.init(this);
        SharedPreferencesUtil.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_PRIVATE);
        LRUtil.init(getApplicationContext());
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "toutiao");
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(false);
        config.setAutoStart(true);
        AppLog.init(this, config);
    }
}
