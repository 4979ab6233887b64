package com.jaltano.sdk.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 网页跳转拦截
 */
public class BnWebViewClient extends WebViewClient {

    private BnCommandInterceptListener commandListener;
    private BnHttpInterceptListener httpListener;
    private BnOtherInterceptListener otherListener;
    private BnExternalInterceptListener externalListener;
    private BnOnProgressListener progressListener;

    public BnWebViewClient(Context context) {
    }

    public void setBnCommandInterceptListener(BnCommandInterceptListener listener) {
        this.commandListener = listener;
    }

    public void setBnHttpInterceptListener(BnHttpInterceptListener listener) {
        this.httpListener = listener;
    }

    public void setBnOtherInterceptListener(BnOtherInterceptListener listener) {
        this.otherListener = listener;
    }

    public void setBnExternalInterceptListener(BnExternalInterceptListener listener) {
        this.externalListener = listener;
    }

    public void setBnOnProgressListener(BnOnProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BnLog.easyLog("BnWebViewClient", "load url: " + url);
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("bn://")) {
            String[] args = url.substring(5).split("/");
            String[] results = new String[args.length + 1];
            results[0] = "bn";
            System.arraycopy(args, 0, results, 1, args.length);
            if (commandListener != null) {
                commandListener.interceptResult(results);
            }
            return true;
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            String path = Uri.parse(url).getPath();
            if (path != null && path.toLowerCase().endsWith(".apk")) {
                if (httpListener != null) {
                    httpListener.httpFileEndResult(url);
                }
                return true;
            }
            return httpListener != null && httpListener.httpInterceptResult(url);
        }
        if (lower.startsWith("tel:")) {
            if (otherListener != null) {
                otherListener.telInterceptResult(url);
            }
            return true;
        }
        if (lower.startsWith("weixin://")) {
            if (externalListener != null) {
                externalListener.externalInterceptResult("weixin", url);
            }
            return true;
        }
        if (otherListener != null) {
            otherListener.otherInterceptResult(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressListener != null) {
            progressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressListener != null) {
            progressListener.onPageFinished(view, url);
            progressListener.onPageRealFinish(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (progressListener != null && (request == null || request.isForMainFrame())) {
            progressListener.onPageError(view);
        }
    }
}
