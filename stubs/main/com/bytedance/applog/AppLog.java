// Stand-in for the applog analytics SDK's AppLog (not served by any registry): logs the start and each event.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i("AppLog", "init appId=" + initConfig.appId + " channel=" + initConfig.channel
                + " uriConfig=" + initConfig.uriConfig + " autoStart=" + initConfig.autoStart
                + " enablePlay=" + initConfig.enablePlay + " abEnable=" + initConfig.abEnable);
    }

    static void onEvent(String event, String values) {
        Log.i("AppLog", "event " + event + " " + values + (config == null ? " (not started)" : ""));
    }
}
