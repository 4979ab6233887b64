package com.jaltano.sdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台SDK运行数据：登录用户、角色信息
 */
public class BnSdkData {

    private static volatile BnSdkData bnSdkData;
    private volatile Map<String, Object> userInfo;
    private volatile ChannelLoginEntity channelLoginEntity;

    public static BnSdkData getInstance() {
        if (bnSdkData == null) {
            synchronized (BnSdkData.class) {
                if (bnSdkData == null) {
                    bnSdkData = new BnSdkData();
                }
            }
        }
        return bnSdkData;
    }

    /**
     * 游戏上报的角色信息，未上报时为 null
     */
    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    /**
     * 合并角色字段，新值覆盖旧值
     */
    public synchronized void putUserInfo(Map<String, Object> info) {
        Map<String, Object> map = userInfo == null ? new HashMap<>() : new HashMap<>(userInfo);
        map.putAll(info);
        userInfo = map;
    }

    public ChannelLoginEntity getChannelLoginEntity() {
        return channelLoginEntity;
    }

    /**
     * 传 null 表示注销
     */
    public void setChannelLoginEntity(ChannelLoginEntity channelLoginEntity) {
        this.channelLoginEntity = channelLoginEntity;
    }
}
