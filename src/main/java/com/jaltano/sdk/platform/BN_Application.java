package com.jaltano.sdk.platform;

import com.jaltano.sdk.ui.widget.BuglyUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.SdkManager;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

/**
 * 平台SDK的Application：读取配置，启动崩溃收集
 */
public class BN_Application extends ProxyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkManager.getInstance().init(this);
        BuglyUtils.init(this);
        BnBugCrashUtils.init(this);
    }
}
