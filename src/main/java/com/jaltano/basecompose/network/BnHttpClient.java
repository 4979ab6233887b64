/*
 * Sends form-encoded POST requests on a shared cached thread pool and retries failed attempts as
 * the builder allows. It then switches to the main thread to parse the JSON answer and call the
 * callback. dispatch picks onSuccess only for code 1, and onError for every other code and for
 * network or parse failures. It also notifies the one static offline listener when the server
 * reports CODE_OFFLINE. Timeouts and the attempt count are read from the builder at send time.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表单POST请求，应答为 {"code","msg","data"}，code 为1时成功。
 * 设置了系统属性 bn.http.base 时，请求地址的协议和主机换成该地址。
 */
public class BnHttpClient {

    public static final int CODE_OFFLINE = 40001;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * There is a single process-wide listener, and setting a new one replaces the old one.
     */
    private static OnOfflineListener onOfflineListener;
    private final BnHttpBuilder builder;

    BnHttpClient(BnHttpBuilder builder) {
        this.builder = builder;
    }

    public static void setOnOfflineListener(OnOfflineListener listener) {
        onOfflineListener = listener;
    }

    private static void showLog(String msg) {
        Log.v("BN_HTTP", msg);
    }

    private static String resolveUrl(String url) {
        String base = System.getProperty("bn.http.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    public <T> void doPost(String url, Map<String, Object> params, BnHttpCallBack<T> callBack) {
        EXECUTOR.execute(() -> {
            // With setRequestTime(2, true) this gives two attempts; the loop stops at the first
            // answer, and error keeps the message of the last failure.
            int times = builder.isRetry ? Math.max(builder.requestTime, 1) : 1;
            String answer = null;
            String error = "网络请求失败";
            for (int i = 0; i < times && answer == null; i++) {
                try {
                    answer = post(resolveUrl(url), params);
                } catch (Exception e) {
                    error = "网络请求失败 " + e.getMessage();
                    showLog("post " + url + " error " + e.getMessage());
                }
            }
            final String result = answer;
            final String errorMsg = error;
            // Callbacks run on the main looper, so onSuccess and onError may touch views.
            new Handler(Looper.getMainLooper()).post(() -> dispatch(result, errorMsg, callBack));
        });
    }

    private <T> void dispatch(String answer, String error, BnHttpCallBack<T> callBack) {
        if (callBack == null) {
            return;
        }
        if (answer == null) {
            callBack.onError(null, -1, error);
            return;
        }
        int code;
        String msg;
        T data = null;
        try {
            // A body that is not a JSON object, or that lacks an integer code, lands in the outer
            // catch and is reported as -1.
            JsonObject object = JsonParser.parseString(answer).getAsJsonObject();
            code = object.get("code").getAsInt();
            msg = object.has("msg") ? object.get("msg").getAsString() : "";
            JsonElement element = object.get("data");
            if (element != null && !element.isJsonNull()) {
                try {
                    // A data field that does not fit the callback's type is only logged; data
                    // stays null and the code still decides the outcome.
                    data = new Gson().fromJson(element, callBack.getDataType());
                } catch (Exception e) {
                    showLog("parse data error " + e.getMessage());
                }
            }
        } catch (Exception e) {
            callBack.onError(null, -1, "解析数据失败");
            return;
        }
        // The offline listener runs before the callback, and the callback still gets onError
        // because CODE_OFFLINE is not 1.
        if (code == CODE_OFFLINE && onOfflineListener != null) {
            onOfflineListener.onOffline(msg);
        }
        if (code == 1) {
            callBack.onSuccess(data, code, msg);
        } else {
            callBack.onError(data, code, msg);
        }
    }

    private String post(String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            // Builds key=value pairs joined by & in the map's iteration order, and a null value is
            // sent as an empty value.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // time is in seconds, so the default 10 gives 10000 ms for both the connect and the read
        // timeout.
        connection.setConnectTimeout((int) (builder.time * 1000));
        connection.setReadTimeout((int) (builder.time * 1000));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        // For an HTTP error status getInputStream throws, so the attempt counts as failed and may
        // be retried.
        try (InputStream is = connection.getInputStream()) {
            return ConvertUtils.inputStream2String(is, "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface OnOfflineListener {
        void onOffline(String msg);
    }
}
