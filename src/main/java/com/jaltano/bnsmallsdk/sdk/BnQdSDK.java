/*
 * Single entry object the host app talks to: it stores the Application context in BnSmallManager
 * and forwards every Activity lifecycle and result callback unchanged to BnSmallSdk. It keeps no
 * state of its own. The host must call applicationCreate from Application.onCreate and each
 * lifecycle method from the matching Activity callback, because nothing here hooks the lifecycle
 * by itself.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;

/**
 * 小游戏SDK对接入方的入口，生命周期转交 BnSmallSdk
 */
public class BnQdSDK {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile BnQdSDK bnQdSDK;

    public static BnQdSDK getInstance() {
        if (bnQdSDK == null) {
            synchronized (BnQdSDK.class) {
                if (bnQdSDK == null) {
                    bnQdSDK = new BnQdSDK();
                }
            }
        }
        return bnQdSDK;
    }

    /**
     * Stores the Application context unconditionally; sdkInit and BnSmallManager.setContext only
     * fill it in while it is still null, so a value set here is kept.
     */
    public void applicationCreate(Application application) {
        BnSmallManager.getInstance().setApplicationContext(application);
    }

    public void onCreate(Activity activity) {
        BnSmallSdk.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        BnSmallSdk.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        BnSmallSdk.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        BnSmallSdk.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        BnSmallSdk.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        BnSmallSdk.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        BnSmallSdk.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        BnSmallSdk.getInstance().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnSmallSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnSmallSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
