package com.jaltano.sdk.ui.webview;

/**
 * 第三方应用跳转拦截（如 weixin://）
 */
public interface BnExternalInterceptListener {

    void externalInterceptResult(String extra, String url);
}
