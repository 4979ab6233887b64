/*
 * Downloads the file named by the url entry of params on a background thread into the
 * jaltano/download folder of external storage, then reports on the main thread. The file name
 * comes from the name entry, else the URL's last path segment, else "download". Code 1 carries the
 * absolute path under "path"; code 0 carries a message under "msg".
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 便捷下载：下载参数 url 指定的文件到外部存储，回调文件路径
 */
public class CpDownloadHelper {

    private static volatile CpDownloadHelper cpDownloadHelper;

    public static CpDownloadHelper getInstance() {
        if (cpDownloadHelper == null) {
            synchronized (CpDownloadHelper.class) {
                if (cpDownloadHelper == null) {
                    cpDownloadHelper = new CpDownloadHelper();
                }
            }
        }
        return cpDownloadHelper;
    }

    public void easyDownload(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        // A null map or a missing url fails at once with code 0, before any thread starts.
        String url = params == null || params.get("url") == null ? "" : String.valueOf(params.get("url"));
        if (TextUtils.isEmpty(url)) {
            callBack.result(0, toJson("msg", "下载地址为空"));
            return;
        }
        String name = params.get("name") == null ? Uri.parse(url).getLastPathSegment() : String.valueOf(params.get("name"));
        // Downloads that resolve to the same name target the same file; for example two URLs
        // ending in /a.png both map to jaltano/download/a.png.
        File file = new File(FileUtils.getSDCardPath("jaltano/download"), TextUtils.isEmpty(name) ? "download" : name);
        // A new thread per call keeps the network read off the main thread.
        new Thread(() -> {
            boolean saved;
            try {
                saved = FileIOUtils.writeFileFromIS(file, new URL(url).openStream());
            } catch (Exception e) {
                SmallLog.show("CpDownloadHelper", "download error " + e.getMessage());
                saved = false;
            }
            final boolean finalSaved = saved;
            // Posting to the main looper means the callback always runs on the UI thread, whether
            // the download succeeded or failed.
            new Handler(Looper.getMainLooper()).post(() -> callBack.result(finalSaved ? 1 : 0,
                    finalSaved ? toJson("path", file.getAbsolutePath()) : toJson("msg", "下载失败")));
        }).start();
    }

    private JSONObject toJson(String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
