package com.jaltano.sdk.ui.webview;

/**
 * tel: 及其它协议拦截
 */
public interface d {

    void telInterceptResult(String tel);

    void otherInterceptResult(String url);
}
