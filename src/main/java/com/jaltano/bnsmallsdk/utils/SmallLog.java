package com.jaltano.bnsmallsdk.utils;

import android.util.Log;

public class SmallLog {

    public static void show(String tag, String msg) {
        Log.v("BN_SMALL", "[" + tag + "] " + msg);
    }
}
