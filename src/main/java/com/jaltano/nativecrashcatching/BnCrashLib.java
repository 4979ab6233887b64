package com.jaltano.nativecrashcatching;

import android.content.Context;
import android.util.Log;

import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃收集：未捕获异常的堆栈存为文件，下次启动时上传；错误事件直接上传
 */
public class BnCrashLib {

    private static final String TAG = "BnCrashLib";
    private static volatile BnCrashLib bnCrashLib;
    private File crashDir;
    private boolean handlerInstalled;
    // init 时的配置（CrashInitData 为单例，之后的事件上报会改写它，故复制一份）
    private String bis;
    private String ch;
    private String sdkv;
    private String doMain;

    public static BnCrashLib getInstance() {
        if (bnCrashLib == null) {
            synchronized (BnCrashLib.class) {
                if (bnCrashLib == null) {
                    bnCrashLib = new BnCrashLib();
                }
            }
        }
        return bnCrashLib;
    }

    public synchronized void init(Context context, CrashInitData data, CCallback callback) {
        crashDir = new File(context.getFilesDir(), "bn_crash");
        bis = data.getBis();
        ch = data.getCh();
        sdkv = data.getSdkv();
        doMain = data.getDoMain();
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                saveStack(thread, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
        callback.onFinished(1, "初始化成功");
    }

    private void saveStack(Thread thread, Throwable e) {
        try {
            crashDir.mkdirs();
            File file = new File(crashDir, "crash_" + System.currentTimeMillis() + ".txt");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(("thread: " + thread.getName() + "\n" + Log.getStackTraceString(e))
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            Log.e(TAG, "save crash stack error " + ex.getMessage());
        }
    }

    /**
     * 上传保存的崩溃堆栈，上传成功的删除；msg 为上传成功的条数
     */
    public void doErrStackUpload(String appId, CCallback callback) {
        File[] files = crashDir.listFiles();
        if (files == null || files.length == 0) {
            callback.onFinished(1, "0");
            return;
        }
        final int[] left = {files.length};
        final int[] uploaded = {0};
        for (File file : files) {
            Map<String, Object> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("bis", bis);
            params.put("ch", ch);
            params.put("sdkv", sdkv);
            params.put("stack", readStack(file));
            new BnHttpBuilder().build().doPost(doMain + "/crash/stack", params, new BnHttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o, int code, String msg) {
                    file.delete();
                    uploaded[0]++;
                    finish();
                }

                @Override
                public void onError(Object o, int code, String msg) {
                    Log.e(TAG, "upload crash stack error " + code + " " + msg);
                    finish();
                }

                private void finish() {
                    if (--left[0] == 0) {
                        callback.onFinished(uploaded[0] == files.length ? 1 : 0, String.valueOf(uploaded[0]));
                    }
                }
            });
        }
    }

    private String readStack(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 上传一条错误事件，回调服务端的 code 与 msg
     *
     * @param retry 失败后是否重试（最多3次）
     */
    public void doErrUploadEvent(Context context, CrashInitData data, boolean retry, CCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", data.getAppId());
        params.put("bis", data.getBis());
        params.put("ch", data.getCh());
        params.put("sdkv", data.getSdkv());
        params.put("event", data.getEvent());
        params.put("msg", data.getMsg());
        params.put("uid", data.getUid());
        params.put("cls", data.getCls());
        new BnHttpBuilder().setRequestTime(retry ? 3 : 1, retry).build()
                .doPost(data.getDoMain() + "/crash/event", params, new BnHttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o, int code, String msg) {
                        callback.onFinished(code, msg);
                    }

                    @Override
                    public void onError(Object o, int code, String msg) {
                        callback.onFinished(code, msg);
                    }
                });
    }
}
