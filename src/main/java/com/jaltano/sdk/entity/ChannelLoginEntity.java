package com.jaltano.sdk.entity;

/**
 * 渠道登录二次验证后的用户
 */
public class ChannelLoginEntity {

    private final String uid;
    private final String token;

    public ChannelLoginEntity(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
