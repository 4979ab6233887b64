/*
 * Decides whether to ask the user to install or update a companion plugin APK that ships in the
 * app's assets, and opens the system package installer when they agree. initConfig must run first:
 * it sets the package name and export path, reads both version codes, and copies the asset APK to
 * internal storage on a background thread. initPlugin then compares the installed plugin with the
 * exported copy and either calls onFinish at once or shows a dialog through tipsInstallPlugin. The
 * dialog saves the user's answer in shared preferences, so the same exported version is not
 * offered twice. All of this state lives in the singleton.
 */
package com.jaltano.bn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.sdk.utils.SharePreUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件工具
 */
public class PluginManager {

    /**
     * Lazily created singleton. It is volatile so the double-checked lock in getInstance publishes
     * a fully built object.
     */
    private static volatile PluginManager pluginManager;
    private String pluginPN;//插件包名
    private long apvc;//本地插件版本号
    /**
     * Read again after every copy in copyIfNeeded, then compared with the installed version and
     * with apvc.
     */
    private long sdvc;//导出插件版本号
    private String filePath;//导出路径
    private String fileName;//文件名
    /**
     * Set only by copyPlugin. Once it is true, copyIfNeeded does not copy again for this instance.
     */
    private boolean copyResult;//复制结果

    public PluginManager() {}

    public static PluginManager getInstance() {
        if(pluginManager == null) {
            synchronized (PluginManager.class) {
                if(pluginManager == null) {
                    pluginManager = new PluginManager();
                }
            }
        }
        return pluginManager;
    }

    private void showLog(String msg) {
        BnLog.easyLog("PluginManager", msg);
    }

    /**
     * 初始化插件信息
     */
    public void initConfig(final Context context) {
        showLog("init plugin config");
        pluginPN = "com.xjcsdelegateservice.psdk00998";
        // The exported APK lives at filePath/fileName, and the same path is used for copying,
        // reading the version and installing.
        filePath = context.getFilesDir().getAbsolutePath() + "/jaltano/sdk/plugin";
        fileName = "GamePlugin";
        apvc = BnPackgeManager.getAssetsPluginVC(context);
        sdvc = BnPackgeManager.getSdCardVC(context, filePath + "/" + fileName);
        // The copy is file I/O, so it runs off the caller's thread. initPlugin also calls
        // copyIfNeeded, and because that method is synchronized, the second caller waits and then
        // sees the updated sdvc and copyResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyIfNeeded(context, filePath, fileName);
            }
        }).start();
    }

    /**
     * 初始化插件
     */
    public void initPlugin(Context context, String function, OnPluginInitCallBack callBack) {
        showLog("will init plugin");
        //先判断本地是否有插件
        boolean hasPlugin = BnPackgeManager.hasApp(context, pluginPN);
        //保证导出版本是最新的
        copyIfNeeded(context, filePath, fileName);
        boolean needUpdatePlugin = false;
        // The wxlogin path needs the plugin, so it ignores the nohint flag and prompts every time
        // the plugin is missing.
        if("wxlogin".equals(function)) {
            boolean forceUpdate = false;
            // If the plugin is absent, needUpdatePlugin stays false and the dialog uses the
            // install wording. callFinish is then false, so declining never calls onFinish.
            if (hasPlugin) {
                //有旧版本插件，检测插件是否需要强制更新
                long pluginVC = BnPackgeManager.getNativePluginVC(context, pluginPN);
                //检测强制更新
                forceUpdate = isFuTargetVersion(context, pluginVC);
                needUpdatePlugin = forceUpdate;
                //检测是否能更新
                if(!needUpdatePlugin) {
                    // An optional update is offered only when the exported version is newer and
                    // the user has not answered for it yet. For example, with installed 5 and
                    // exported 7, a stored 7 means finish, while a stored 6 means show the dialog.
                    if(sdvc > pluginVC) {
                        //导出的插件有更高版本
                        if(!(SharePreUtils.getLong("plugin_tops_version") == sdvc)) {
                            //以上判断都ok，才需要弹框更新
                            needUpdatePlugin = true;
                        }
                    }
                }
            }
            //已有插件且无需更新则直接完成
            if (hasPlugin && !needUpdatePlugin) {
                if(callBack != null) {
                    callBack.onFinish();
                }
                return;
            }
            // Passing hasPlugin && !forceUpdate lets a decline continue with the old plugin only
            // when the update is optional.
            tipsInstallPlugin(context, function, needUpdatePlugin, hasPlugin && !forceUpdate, callBack);
            return;
        }
        //检验导出的插件是否有新版本
        if(hasPlugin) {
            long pluginVC = BnPackgeManager.getNativePluginVC(context, pluginPN);
            showLog("native version is " + pluginVC + " and sd version is " + sdvc);
            if(sdvc > 0) {
                //需要导出版本高于本地的版本，而且上一次的版本记录是不一样的，才需要提示更新
                if(sdvc > pluginVC) {
                    if(!(SharePreUtils.getLong("plugin_tops_version") == sdvc)) {
                        needUpdatePlugin = true;
                    }
                }
            }
        }
        showLog("has plugin " + hasPlugin);
        //未安装且未拒绝过提示，或者有可更新的版本时，弹框提示
        if((!hasPlugin && !SharePreUtils.getBoolean("nohint_install_plugin"))
                || needUpdatePlugin) {
            tipsInstallPlugin(context, function, needUpdatePlugin, true, callBack);
        } else {
            if(callBack != null) {
                callBack.onFinish();
            }
        }
    }

    /**
     * hasPluginOfNewVersion chooses update wording over install wording, and function chooses the
     * wxlogin text or the general text.
     */
    private void tipsInstallPlugin(final Context context, final String function,
                                            final boolean hasPluginOfNewVersion, final boolean callFinish, final OnPluginInitCallBack callBack) {
        showLog("will show install tips");
        final BnHintDialog dialog = new BnHintDialog(context);
        if(!hasPluginOfNewVersion) {
            if("wxlogin".equals(function)) {
                dialog.setData("当前未安装游戏官方红包插件，未安装无法使用该功能，是否同意安装红包插件？", "不同意", "同意");
            } else {
                dialog.setData("当前未安装游戏辅助插件，是否同意安装游戏辅助插件？", "不同意", "同意");
            }
        } else {
            if("wxlogin".equals(function)) {
                dialog.setData("游戏官方红包插件有新版本，未更新无法使用该功能，是否同意更新红包插件？", "不同意", "同意");
            } else {
                dialog.setData("游戏辅助插件有新版本，是否同意更新游戏辅助插件？", "不同意", "同意");
            }
        }
        dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                //不安装
                showLog("disagree install");
                // Both buttons save the flag and the current sdvc, so initPlugin will not offer
                // this exported version again.
                SharePreUtils.putBoolean("nohint_install_plugin", true);
                SharePreUtils.putLong("plugin_tops_version", sdvc);
                dialog.dissmiss();
                if(callBack != null && callFinish) {
                    callBack.onFinish();
                }
            }

            @Override
            public void clickRight() {
                //安装
                showLog("agree install");
                SharePreUtils.putBoolean("nohint_install_plugin", true);
                SharePreUtils.putLong("plugin_tops_version", sdvc);
                dialog.dissmiss();
                // apvc <= sdvc means the exported file is at least as new as the asset, so the
                // copy landed. Otherwise a toast reports an incomplete file and the flow finishes
                // as a decline would.
                if(apvc <= sdvc) {
                    if(callBack != null) {
                        // onClose runs before the installer opens, so the caller knows the dialog
                        // ended in an install.
                        callBack.onClose();
                    }
                    showLog("will install plugin");
                    installPlugin(context, filePath, fileName);
                } else {
                    ToastUtils.show("安装插件失败，文件不完整。");
                    if(callBack != null && callFinish) {
                        callBack.onFinish();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 如果版本不一致，而且没复制过，就复制
     */
    private synchronized void copyIfNeeded(Context context, String path, String name) {
        // Copies only when the asset is newer than the export and no copy has succeeded yet. For
        // example, with apvc 7 and sdvc 5, it copies and sdvc is read again as 7.
        if(apvc > sdvc) {
            if(!copyResult) {
                copyPlugin(context, path, name);
                //复制后要再取一次导出版本
                sdvc = BnPackgeManager.getSdCardVC(context, filePath + "/" + fileName);
            }
        }
    }

    /**
     * 拷贝assets目录下的插件
     */
    private synchronized boolean copyPlugin(Context context, String path, String name) {
        showLog("start copy plugin from assets");
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open("bnsdk/config/GamePlugin");
            File fileP = new File(path);
            if (!fileP.exists()) {
                fileP.mkdirs();
            }

            File file = new File(path, name);
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(bytes)) > 0) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            showLog("copy plugin from assets error " + e.getMessage());
            // A failure is reported and leaves result false.
            BnBugCrashUtils.uploadEvent("插件-复制插件到SD卡失败", BnBugCrashUtils.getErrorStack(e));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failed copy leaves copyResult false, so a later copyIfNeeded call tries again.
        copyResult = result;
        return result;
    }

    /**
     * 安装插件apk
     */
    private void installPlugin(Context context, String path, String name) {
        int sdkVerion = android.os.Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path, name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7 on, the file is shared through a FileProvider content URI with a read
            // grant. Earlier versions pass a plain file URI.
            if (sdkVerion >= Build.VERSION_CODES.N) {//7.0适配
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, "com.jaltano.sdk.fileProvider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Retries with a FileProvider authority built from the host app's package name. On
            // earlier Android versions this intent carries no data.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                File file = new File(path, name);
                String authority = "";
                if (sdkVerion >= android.os.Build.VERSION_CODES.N) {
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    authority = context.getPackageName() + ".fileProvider";
                    Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
                    i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
                context.startActivity(i);
            } catch (Exception e1) {
                BnBugCrashUtils.uploadEvent("插件-安装插件失败", BnBugCrashUtils.getErrorStack(e));
                e1.printStackTrace();
                Toast.makeText(context, "安装错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取插件的版本名
     */
    public String getPluginVersionName(Context context, String pn) {
        // Returns an empty string when the package is not installed.
        String vn = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pn, 0);
            vn = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            showLog("get plugin version error " + e.getMessage());
            e.printStackTrace();
        }
        return vn;
    }

    /**
     * vc是否是强制更新版本
     * vc代表版本号
     */
    public static boolean isFuTargetVersion(Context context, long vc) {
        // Forced-update versions come from the wxloginForceUpdate array in a JSON asset. Each
        // entry goes through String.valueOf and parseLong, so numbers and numeric strings both
        // match. For example, [3,"4"] with vc 4 gives true. Any read or parse error gives false.
        String jstr = AssetsUtils.getFile(context, "bnsdk/config/plugin_info.json");
        try {
            JSONObject jb = new JSONObject(jstr);
            if(jb.has("wxloginForceUpdate")) {
                JSONArray ja = jb.optJSONArray("wxloginForceUpdate");
                for(int i = 0; i < ja.length(); i++) {
                    if(vc == Long.parseLong(String.valueOf(ja.get(i)))) {
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * 获取插件包名
     */
    public String getPluginPN() {
        return pluginPN;
    }

    /**
     * onFinish means the caller may go on with the plugin as it is. onClose means the dialog ended
     * and installation began.
     */
    public interface OnPluginInitCallBack {
        //完成
        void onFinish();
        //已关闭
        void onClose();
    }

}
