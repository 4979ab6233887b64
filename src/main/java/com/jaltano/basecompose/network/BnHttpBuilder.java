/*
 * Collects retry and timeout settings for BnHttpClient, which keeps this builder by reference, so
 * setter calls made after build still affect its requests.
 */
package com.jaltano.basecompose.network;

public class BnHttpBuilder {

    int requestTime = 1;
    boolean isRetry;
    long time = 10L;

    /**
     * @param requestTime 请求次数
     * @param isRetry 失败后是否重试
     */
    public BnHttpBuilder setRequestTime(int requestTime, boolean isRetry) {
        // The count is ignored unless isRetry is true, and values below 1 still mean one attempt.
        this.requestTime = requestTime;
        this.isRetry = isRetry;
        return this;
    }

    /**
     * @param time 超时时间，秒
     */
    public BnHttpBuilder setTime(long time) {
        this.time = time;
        return this;
    }

    public BnHttpClient build() {
        return new BnHttpClient(this);
    }
}
