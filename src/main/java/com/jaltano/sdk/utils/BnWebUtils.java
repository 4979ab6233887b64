/*
 * Bridges a web page's file-chooser request to the system picker and hands the chosen file back.
 * fragmentToFile starts the picker and parks the page's callback in the singleton.
 * onActivityResult later delivers the result to that callback and clears it. Only one callback is
 * held at a time, and every callback passed in is eventually answered, with null when nothing was
 * picked or the picker could not start.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.statistics.BnLog;

/**
 * 网页选择文件
 */
public class BnWebUtils {

    /**
     * The start call and the result filter share this request code, so a result with any other
     * code is ignored.
     */
    public static final int REQUEST_CODE_FILE = 0x32;

    private static volatile BnWebUtils bnWebUtils;
    /**
     * The one pending page callback. It is non-null only between a successful picker launch and
     * its result.
     */
    private ValueCallback uploadFile;

    private BnWebUtils() {}

    public static BnWebUtils getInstance() {
        if (bnWebUtils == null) {
            synchronized (BnWebUtils.class) {
                if (bnWebUtils == null) {
                    bnWebUtils = new BnWebUtils();
                }
            }
        }
        return bnWebUtils;
    }

    private void showLog(String msg) {
        BnLog.easyLog("BnWebUtils", msg);
    }

    /**
     * 打开文件选择：有fragment时由fragment打开，结果由该fragment的 onActivityResult 交回；
     * 否则由当前Activity打开，结果经 BN_Platform.onActivityResult 交回
     */
    @SuppressWarnings("unchecked")
    public void fragmentToFile(Fragment fragment, String fileType, ValueCallback uploadFile) {
        // With no callback there is nobody to answer, so nothing is opened.
        if (uploadFile == null) {
            return;
        }
        Activity activity = BN_Platform.getInstance().getActivity();
        if (fragment == null && activity == null) {
            showLog("no fragment or activity, cancel choose file");
            uploadFile.onReceiveValue(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty type falls back to any file.
        intent.setType(TextUtils.isEmpty(fileType) ? "*/*" : fileType);
        try {
            Intent chooser = Intent.createChooser(intent, "选择文件");
            if (fragment != null) {
                fragment.startActivityForResult(chooser, REQUEST_CODE_FILE);
            } else {
                activity.startActivityForResult(chooser, REQUEST_CODE_FILE);
            }
            // A callback still waiting from an earlier request gets null before the new one is
            // stored, so no page is left waiting. The new callback is stored only if the launch
            // did not throw.
            cancel();
            this.uploadFile = uploadFile;
        } catch (Exception e) {
            showLog("choose file error: " + e.getMessage());
            // On failure the caller's callback is answered at once and the stored field is left as
            // it was.
            uploadFile.onReceiveValue(null);
        }
    }

    /**
     * 选择文件的结果，由 BN_Platform 或发起选择的 fragment 的 onActivityResult 调用
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE || uploadFile == null) {
            return;
        }
        // A cancelled pick or a result without data gives a null Uri, so the page receives null
        // rather than an array. For example, RESULT_CANCELED leads to onReceiveValue(null).
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        showLog("choose file result: " + uri);
        uploadFile.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a later result with the same request code cannot answer this callback a
        // second time.
        uploadFile = null;
    }

    @SuppressWarnings("unchecked")
    private void cancel() {
        if (uploadFile != null) {
            uploadFile.onReceiveValue(null);
            uploadFile = null;
        }
    }
}
