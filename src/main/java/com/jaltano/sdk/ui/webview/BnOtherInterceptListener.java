package com.jaltano.sdk.ui.webview;

/**
 * tel: 及其它协议拦截
 */
public interface BnOtherInterceptListener {

    void telInterceptResult(String tel);

    void otherInterceptResult(String url);
}
