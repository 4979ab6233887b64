package com.jaltano.sdk.ui.webview;

/**
 * bn:// 指令拦截，results[1] 为指令，其后为参数
 */
public interface BnCommandInterceptListener {

    void interceptResult(String[] results);
}
