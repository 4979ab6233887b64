package com.jaltano.sdk.ui.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 文件选择与加载进度
 */
public class BnWebChromeClient extends WebChromeClient {

    private BnWebFileChoseListener fileChoseListener;
    private BnOnProgressListener progressListener;

    public void setBnWebFileChoseListener(BnWebFileChoseListener listener) {
        this.fileChoseListener = listener;
    }

    public void setBnOnProgressListener(BnOnProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && progressListener != null) {
            progressListener.onPageRealFinish(view);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (fileChoseListener == null) {
            return false;
        }
        String type = "";
        if (fileChooserParams != null) {
            String[] types = fileChooserParams.getAcceptTypes();
            if (types != null && types.length > 0 && types[0] != null) {
                type = types[0];
            }
        }
        fileChoseListener.getFile(type, filePathCallback);
        return true;
    }
}
