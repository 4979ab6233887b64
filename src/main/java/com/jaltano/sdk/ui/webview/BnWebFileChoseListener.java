package com.jaltano.sdk.ui.webview;

import android.webkit.ValueCallback;

/**
 * 网页选择文件
 */
public interface BnWebFileChoseListener {

    void getFile(String fileType, ValueCallback uploadFile);
}
