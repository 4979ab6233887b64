package com.jaltano.bnsmallsdk.base;

import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class BaseModel {

    public BnHttpBuilder getBnHttpBuilder() {
        return new BnHttpBuilder();
    }

    /**
     * 参数按名称排序拼接 k=v&k=v 后加上密钥，取MD5
     */
    public String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        builder.append(BnSmallManager.getInstance().getSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
