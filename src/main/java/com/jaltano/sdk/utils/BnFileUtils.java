/*
 * Reads a text entry from the META-INF folder of the installed APK. SdkManager uses it to pick up
 * a channel name packed into the package.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BnFileUtils {

    /**
     * 读取安装包 META-INF 下的文件内容，没有时返回空串
     */
    public static String getMetaInfFile(Context context, String name) {
        // sourceDir is the path of the installed APK, opened here as an ordinary zip.
        // Try-with-resources closes it on every path.
        try (ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zipFile.getEntry("META-INF/" + name);
            if (entry == null) {
                return "";
            }
            try (InputStream is = zipFile.getInputStream(entry)) {
                // The value is trimmed so a trailing newline in the entry doesn't become part of
                // it. Any error yields "" without logging.
                return ConvertUtils.inputStream2String(is, "UTF-8").trim();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
