/*
 * Keeps day-based user flags and posts report events. init records the first day the app ran, and
 * the isFirst and isNew checks compare stored yyyy-MM-dd strings with today's date. sendLongrui
 * adds identity fields and the new-user flag to the caller's data and posts it, only logging the
 * outcome. Every preference read goes through SharedPreferencesUtil, which must be initialised
 * first.
 */
package org.cocos2dx.javascript.longrui;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.TimeUtils;
import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.basecompose.network.BnHttpCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 龙睿统计上报
 */
public class LRUtil {

    private static final String URL_REPORT = "https://lr.gamesdk.example/longrui/report";
    private static final String FIRST_DAY = "first_day";

    public static void init(Context context) {
        // Written only once, so the stored day stays the first run's day for as long as the
        // preferences survive.
        if (SharedPreferencesUtil.getInstance().getString(FIRST_DAY, "").isEmpty()) {
            SharedPreferencesUtil.getInstance().putString(FIRST_DAY, today());
        }
    }

    private static String today() {
        // Days are compared as local calendar strings, so a new day starts at local midnight, not
        // 24 hours after the last event.
        return TimeUtils.date2String(new Date(System.currentTimeMillis()), new SimpleDateFormat("yyyy-MM-dd"));
    }

    private static boolean isFirstToday(String key) {
        // True unless the key holds today's date, so a key that was never written counts as first
        // today.
        return !today().equals(SharedPreferencesUtil.getInstance().getString(key, ""));
    }

    public static boolean isNewUser() {
        // If init first ran on day D, this is true for every check on D and false from the next
        // day on.
        return today().equals(SharedPreferencesUtil.getInstance().getString(FIRST_DAY, ""));
    }

    public static boolean isFirstLogin() {
        return isFirstToday("last_login");
    }

    public static boolean isFirstAdShow() {
        return isFirstToday("last_ad_show");
    }

    public static boolean isFirstAdClick() {
        return isFirstToday("last_ad_click");
    }

    public static void sendLongrui(String appId, String channel, int type, HashMap<String, Object> map) {
        // Copying leaves the caller's map untouched. The four fields below overwrite any
        // same-named keys it had.
        HashMap<String, Object> params = new HashMap<>(map);
        params.put("app_id", appId);
        params.put("channel", channel);
        params.put("type", type);
        params.put("new_user", isNewUser() ? 1 : 0);
        // Fire-and-forget: success and error are only logged, and nothing is retried or returned.
        new BnHttpBuilder().build().doPost(URL_REPORT, params, new BnHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object o, int code, String msg) {
                Log.d("LrSdk", "send longrui type " + type + " result " + code);
            }

            @Override
            public void onError(Object o, int code, String msg) {
                Log.d("LrSdk", "send longrui type " + type + " error " + code + " " + msg);
            }
        });
    }
}
