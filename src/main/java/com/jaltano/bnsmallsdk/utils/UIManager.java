package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * 按资源名称取资源
 */
public class UIManager {

    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getText(String name) {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        if (context == null) {
            return name;
        }
        int id = getString(context, name);
        return id == 0 ? name : context.getString(id);
    }
}
