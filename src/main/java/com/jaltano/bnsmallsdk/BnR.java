/*
 * Keeps text resource keys as constants in a nested class named string, mirroring Android R
 * access. Each value equals its field name, and callers such as BuyManager hand it to
 * UIManager.getText to fetch the display text.
 */
package com.jaltano.bnsmallsdk;

/**
 * 资源名称，通过 UIManager 按名称取值
 */
public class BnR {

    public static class string {
        public static final String bn_tips_adid_cannot_null = "bn_tips_adid_cannot_null";
        public static final String bn_tips_appid_null = "bn_tips_appid_null";
        public static final String bn_tips_cannot_get_appid = "bn_tips_cannot_get_appid";
        public static final String bn_tips_cannot_get_channel = "bn_tips_cannot_get_channel";
        public static final String bn_tips_cannot_get_uid = "bn_tips_cannot_get_uid";
        public static final String bn_tips_get_data_success = "bn_tips_get_data_success";
        public static final String bn_tips_prohibit_all = "bn_tips_prohibit_all";
        public static final String bn_tips_save_data_error_data_null = "bn_tips_save_data_error_data_null";
        public static final String bn_tips_save_data_success = "bn_tips_save_data_success";
    }
}
