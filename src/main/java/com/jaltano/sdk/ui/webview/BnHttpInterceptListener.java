package com.jaltano.sdk.ui.webview;

/**
 * http/https 拦截
 */
public interface BnHttpInterceptListener {

    /**
     * @return true 表示已拦截
     */
    boolean httpInterceptResult(String url);

    void httpFileEndResult(String url);
}
