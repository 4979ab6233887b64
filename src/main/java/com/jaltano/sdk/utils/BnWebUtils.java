package com.jaltano.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 网页选择文件
 */
public class BnWebUtils {

    public static final int REQUEST_CODE_FILE = 0x32;

    private static volatile BnWebUtils bnWebUtils;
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
     * 通过fragment打开文件选择，结果在 onActivityResult 中交给网页
     */
    @SuppressWarnings("unchecked")
    public void fragmentToFile(Fragment fragment, String fileType, ValueCallback uploadFile) {
        if (uploadFile == null) {
            return;
        }
        if (fragment == null) {
            showLog("fragment is null, cancel choose file");
            uploadFile.onReceiveValue(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(fileType) ? "*/*" : fileType);
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE);
            cancel();
            this.uploadFile = uploadFile;
        } catch (Exception e) {
            showLog("choose file error: " + e.getMessage());
            uploadFile.onReceiveValue(null);
        }
    }

    /**
     * 选择文件的结果，由发起选择的 fragment 的 onActivityResult 调用
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE || uploadFile == null) {
            return;
        }
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        showLog("choose file result: " + uri);
        uploadFile.onReceiveValue(uri == null ? null : new Uri[]{uri});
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
