package com.jaltano.sdk.ui.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 页面加载进度
 */
public interface BnOnProgressListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageRealFinish(WebView view);

    void onPageError(WebView view);
}
