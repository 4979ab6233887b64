package com.jaltano.nativecrashcatching.entity;

/**
 * 崩溃收集的配置与事件数据
 */
public class CrashInitData {

    private static volatile CrashInitData crashInitData;
    private String appId;
    private String bis;
    private String ch;
    private String sdkv;
    private String doMain;
    private String event;
    private String msg;
    private String uid;
    private String cls;

    public static CrashInitData getInstance() {
        if (crashInitData == null) {
            synchronized (CrashInitData.class) {
                if (crashInitData == null) {
                    crashInitData = new CrashInitData();
                }
            }
        }
        return crashInitData;
    }

    public CrashInitData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CrashInitData setBis(String bis) {
        this.bis = bis;
        return this;
    }

    public CrashInitData setCh(String ch) {
        this.ch = ch;
        return this;
    }

    public CrashInitData setSdkv(String sdkv) {
        this.sdkv = sdkv;
        return this;
    }

    public CrashInitData setDoMain(String doMain) {
        this.doMain = doMain;
        return this;
    }

    public CrashInitData setEvent(String event) {
        this.event = event;
        return this;
    }

    public CrashInitData setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public CrashInitData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public CrashInitData setCls(String cls) {
        this.cls = cls;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getBis() {
        return bis;
    }

    public String getCh() {
        return ch;
    }

    public String getSdkv() {
        return sdkv;
    }

    public String getDoMain() {
        return doMain;
    }

    public String getEvent() {
        return event;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getCls() {
        return cls;
    }
}
