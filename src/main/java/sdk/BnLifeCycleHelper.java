/*
 * Forwards an Activity's lifecycle, result and permission events to two SDKs through one lazily
 * created shared helper. The host Activity calls the matching method from each of its own
 * callbacks. Every method passes its arguments first to BN_Platform and then to BnQdSDK, in that
 * fixed order. The helper holds no state besides the singleton reference, so the same instance
 * serves whichever Activity is passed in.
 */
package sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.sdk.platform.BN_Platform;

public class BnLifeCycleHelper {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object rather than a reference published before the constructor's writes.
     */
    private static volatile BnLifeCycleHelper bnLifeCycleHelper;

    /**
     * Checks once without the lock for the common case, then again inside the class lock, so two
     * threads racing on the first call still create only one instance.
     */
    public static BnLifeCycleHelper getInstance() {
        if (bnLifeCycleHelper == null) {
            synchronized (BnLifeCycleHelper.class) {
                if (bnLifeCycleHelper == null) {
                    bnLifeCycleHelper = new BnLifeCycleHelper();
                }
            }
        }
        return bnLifeCycleHelper;
    }

    /**
     * 用户在接口 ActivityCompat.OnRequestPermissionsResultCallback 的回调方法中调用该方法
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Both SDKs receive the same arrays, and BN_Platform handles the result before BnQdSDK
        // does.
        BN_Platform.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 用户在 Activity 的 onActivityResult 方法中调用该方法
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BN_Platform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnQdSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 用户在 Activity 的 onCreate 方法中调用该方法
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is accepted to match the Activity callback but is not passed on; both
        // SDKs receive only the Activity.
        BN_Platform.getInstance().onCreate(activity);
        BnQdSDK.getInstance().onCreate(activity);
    }

    /**
     * 用户在 Activity 的 onStart 方法中调用该方法
     *
     */
    public void onStart(Activity activity) {
        BN_Platform.getInstance().onStart(activity);
        BnQdSDK.getInstance().onStart(activity);
    }

    /**
     * 用户在 Activity 的 onRestart 方法中调用该方法
     *
     */
    public void onRestart(Activity activity) {
        BN_Platform.getInstance().onRestart(activity);
        BnQdSDK.getInstance().onRestart(activity);
    }

    /**
     * 用户在 Activity 的 onResume 方法中调用该方法
     *
     */
    public void onResume(Activity activity) {
        BN_Platform.getInstance().onResume(activity);
        BnQdSDK.getInstance().onResume(activity);
    }

    /**
     * 用户在 Activity 的 onPause 方法中调用该方法
     *
     */
    public void onPause(Activity activity) {
        BN_Platform.getInstance().onPause(activity);
        BnQdSDK.getInstance().onPause(activity);
    }

    /**
     * 用户在 Activity 的 onStop 方法中调用该方法
     *
     */
    public void onStop(Activity activity) {
        BN_Platform.getInstance().onStop(activity);
        BnQdSDK.getInstance().onStop(activity);
    }

    /**
     * 用户在 Activity 的 onDestroy 方法中调用该方法
     *
     */
    public void onDestroy(Activity activity) {
        BN_Platform.getInstance().onDestroy(activity);
        BnQdSDK.getInstance().onDestroy(activity);
    }

    /**
     * 用户在 Activity 的 onNewIntent 方法中调用该方法
     */
    public void onNewIntent(Activity activity, Intent intent) {
        BN_Platform.getInstance().onNewIntent(activity, intent);
        BnQdSDK.getInstance().onNewIntent(activity, intent);
    }

    /**
     * 用户在 Activity 的 onWindowFocusChanged 方法中调用该方法
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BN_Platform.getInstance().onWindowFocusChanged(activity, hasFocus);
        BnQdSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
    }
}
