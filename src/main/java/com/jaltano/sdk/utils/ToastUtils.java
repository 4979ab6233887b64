/*
 * Shows a short toast from any thread by posting it to the main looper, using the application
 * context saved by ProxyApplication.
 */
package com.jaltano.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class ToastUtils {

    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ProxyApplication.context, msg, Toast.LENGTH_SHORT).show());
    }
}
