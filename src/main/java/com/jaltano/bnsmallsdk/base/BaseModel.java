/*
 * Base for request models, giving each request a fresh builder and a signature over its
 * parameters.
 */
package com.jaltano.bnsmallsdk.base;

import com.blankj.utilcode.util.EncryptUtils;
import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.Map;
import java.util.TreeMap;

public class BaseModel {

    /**
     * Returns a new builder each time, so one request's retry and timeout settings never carry
     * over to another.
     */
    public BnHttpBuilder getBnHttpBuilder() {
        return new BnHttpBuilder();
    }

    /**
     * 参数按名称排序拼接 k=v&k=v 后加上密钥，取MD5
     */
    public String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts the keys, so for {b=2, a=1} the signed text is a=1&b=2 followed by the
        // secret, and a null value signs as an empty value.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        builder.append(BnSmallManager.getInstance().getSecret());
        return EncryptUtils.encryptMD5ToString(builder.toString()).toLowerCase();
    }
}
