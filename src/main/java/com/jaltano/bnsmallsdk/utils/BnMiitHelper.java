/*
 * Singleton exposing one OAID string through getOaid; the field starts as an empty string, so
 * callers get "" rather than null.
 */
package com.jaltano.bnsmallsdk.utils;

/**
 * 移动安全联盟OAID，未接入厂商OAID服务时为空
 */
public class BnMiitHelper {

    private static volatile BnMiitHelper bnMiitHelper;
    private String oaid = "";

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }

    public String getOaid() {
        return oaid;
    }
}
