/*
 * Game activity that initialises both SDK adapters and then forwards every lifecycle callback to
 * the single BnLifeCycleHelper. That includes new intents, focus changes, activity results and
 * permission results. Each override calls super first, so the helper always sees state the
 * framework has already applied. The tests build this activity to get that whole setup in place.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sdk.BnLifeCycleHelper;
import sdk.BnOlSdkAdapter;
import sdk.BnSdkAdapter;

/**
 * 游戏主界面，生命周期转交 BnLifeCycleHelper
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters are initialised with this activity on every creation, BnSdkAdapter first,
        // and both before the helper's onCreate runs.
        BnSdkAdapter.init(this);
        BnOlSdkAdapter.init(this);
        BnLifeCycleHelper.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BnLifeCycleHelper.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BnLifeCycleHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BnLifeCycleHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BnLifeCycleHelper.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BnLifeCycleHelper.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BnLifeCycleHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BnLifeCycleHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BnLifeCycleHelper.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are not handled here at all; they go only to the helper, with the
        // request code unchanged.
        BnLifeCycleHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded with the same arrays the framework delivered.
        BnLifeCycleHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
