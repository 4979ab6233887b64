package com.jaltano.sdk.entity;

/**
 * 渠道登录二次验证后的用户
 */
public class ChannelLoginEntity {

    private final String uid;

    public ChannelLoginEntity(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
