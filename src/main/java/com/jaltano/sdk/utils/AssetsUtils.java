/*
 * Reads a whole text file from the app's assets as UTF-8. If the file can't be opened or read, it
 * prints the stack trace and returns an empty string.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.InputStream;

public class AssetsUtils {

    /**
     * 读取 assets 下的文本文件，失败时返回空串
     */
    public static String getFile(Context context, String path) {
        try (InputStream is = context.getAssets().open(path)) {
            return ConvertUtils.inputStream2String(is, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
