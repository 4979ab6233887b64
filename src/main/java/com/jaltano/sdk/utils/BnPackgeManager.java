/*
 * Finds which apps are on the device using two sources: the installed-package list with system
 * apps removed, and the set of launcher activities. getAppInfo takes the larger of the two maps,
 * keeps only packages that match the keyword table from getApkPackageNameList, and trims the
 * result to 55 entries. isInstalledApp and hasApp look up a single package in the same two
 * sources. The version-code helpers read an installed package, an APK file or a JSON asset, and
 * return 0 whenever the value can't be read.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class BnPackgeManager {

    /**
     * 获取已配置的应用包名列表
     *
     * @return 应用名称与包名关键字
     */
    public static HashMap<String, String> getApkPackageNameList() {
        // A LinkedHashMap keeps insertion order, and getAppInfo depends on it: its keyword list
        // follows this order and trimming removes matches of later keywords first. Each value
        // holds comma-separated keywords. A keyword starting with the 后缀 marker is matched as a
        // package-name suffix; any other keyword is matched as a substring.
        HashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        //包名与应用名称关系：( 注意：关键字里面不要用","，需英文用","隔开)
        hashMap.put("应用宝", "com.tencent.tmgp");
        hashMap.put("UC", "后缀.aligames");
        hashMap.put("4399", "后缀.m4399");
        hashMap.put("冰鸟", "bingniao,bn,jaltano");
        hashMap.put("华为", "后缀.huawei");
        hashMap.put("小米", "后缀.mi");
        hashMap.put("vivo", "后缀.vivo");
        hashMap.put("oppo", "后缀.nearme.gamecenter");
        hashMap.put("哔哩哔哩", "后缀.bilibili");
        hashMap.put("网易", "netease");
        hashMap.put("完美世界", "wanmei,laohu,tiger");
        hashMap.put("魅族", "后缀.mz");
        hashMap.put("360", "后缀.qihoo360");
        hashMap.put("百度", "后缀.baidu");
        hashMap.put("酷派", "后缀.coolpad");
        hashMap.put("金立", "后缀.am");
        hashMap.put("联想", "后缀.lenovo");
        hashMap.put("乐视", "后缀.leshi");
        hashMap.put("三星", "后缀.samsung");
        hashMap.put("努比亚", "后缀.nubia");

        hashMap.put("37", "sy37,gw37");
        hashMap.put("贪玩", "tanwan,twly");
        hashMap.put("君海", "junhai");
        hashMap.put("9377", "k9377");
        hashMap.put("49游", "49you");
        hashMap.put("天瑀", "tianyu");
        hashMap.put("顽熊", "wx");
        hashMap.put("悦玩", "yw");
        hashMap.put("寻趣", "xqyx");
        hashMap.put("手盟", "shoumeng");
        hashMap.put("H5游戏", "h5");
        return hashMap;
    }

    /**
     * 所有已安装应用信息
     *
     * @param context
     * @return 应用信息
     */
    public static HashMap<String, String> getAllAppInfo(Activity context) {
        // Both maps are built fresh on each call. If the launcher query fails, its map holds an
        // "error" key.
        HashMap<String, String> appList = getAppList(context, null);
        HashMap<String, String> launcherAppList = getLauncherAppList(context, null);

        if (appList.size() <= 0 && launcherAppList.size() <= 0) {
            return null;
        }

        // Returns whichever source found more packages and prefers the installed list on a tie.
        // Returns null only when both maps are empty.
        return appList.size() >= launcherAppList.size() ? appList : launcherAppList;
    }

    /**
     * 应用信息
     *
     * @param context
     * @return 应用信息
     */
    public static HashMap<String, String> getAppInfo(Activity context) {
        HashMap<String, String> appList = getAppList(context, null);
        HashMap<String, String> launcherAppList = getLauncherAppList(context, null);
        HashMap<String, String> apkPackageNameList = getApkPackageNameList();
        List<String> keywords = new ArrayList<>();
        // Flattens every value into one keyword list in table order, so "sy37,gw37" adds "sy37"
        // and then "gw37".
        for (HashMap.Entry<String, String> entry : apkPackageNameList.entrySet()) {
            String name = entry.getValue();
            keywords.addAll(Arrays.asList(name.split(",")));
        }

        if (appList.size() <= 0 && launcherAppList.size() <= 0) {
            return null;
        }

        HashMap<String, String> hashMap = appList.size() >= launcherAppList.size()
                ? appList : launcherAppList;
        // Iterates a sorted copy of the keys so that entries can be removed from hashMap inside
        // the loop without a ConcurrentModificationException.
        Set<String> keySet = hashMap.keySet();
        TreeSet<String> treeSet = new TreeSet<>(keySet);
        Iterator<String> iterator = treeSet.iterator();
        while (iterator.hasNext()) {
            boolean isAvailable = false;
            String key = iterator.next();
            for (int i = 0; i < keywords.size(); i++) {
                // Suffix keywords are checked from their first occurrence only. With ".mi",
                // "com.game.mi" is kept because the substring starting at ".mi" equals ".mi".
                // "com.mi.game" yields ".mi.game" and is dropped unless another keyword matches
                // it.
                if (keywords.get(i).contains("后缀")) {
                    String modifyPackgeName = keywords.get(i).replace("后缀", "");
                    if (key.contains(modifyPackgeName)) {
                        String result = key.substring(key.indexOf(modifyPackgeName));
                        if (result.equals(modifyPackgeName)) {
                            isAvailable = true;
                            break;
                        }
                    }
                } else {
                    //contains(包名关键字)
                    if (key.contains(keywords.get(i))) {
                        isAvailable = true;
                        break;
                    }
                }
            }
            if (!isAvailable) {
                hashMap.remove(key);
            }
        }

        //安装列表最多保留55个
        if (hashMap.size() > 55) {
            SortedSet<String> sortedKeys = new TreeSet<>(hashMap.keySet());
            for (int i = 1; i < keywords.size(); i++) {
                //后面的列表优先移除
                String packgeName = keywords.get(keywords.size() - i);
                if (packgeName.contains("后缀")) {
                    packgeName = packgeName.replace("后缀", "");
                }
                for (String appPackage : sortedKeys) {
                    if (appPackage.contains(packgeName)) {
                        hashMap.remove(appPackage);
                        // Stops partway through a keyword once the limit is reached, so only some
                        // of that keyword's matches may be removed.
                        if (hashMap.size() <= 55) {
                            break;
                        }
                    }
                }
                if (hashMap.size() <= 55) {
                    break;
                }
            }
        }
        return hashMap;
    }

    /**
     * 查询应用是否安装
     *
     * @param packgeName 包名
     * @return installed-已安装，not_installed-未安装，unknown-无法检测
     */
    public static String isInstalledApp(Context context, String packgeName) {
        // Checks non-system installed packages first, then launcher activities. "unknown" is
        // returned only when the launcher lookup carries the "error" marker, meaning the query
        // failed or returned a single activity.
        HashMap<String, String> map = getAppList(context, packgeName);
        if (map != null && map.containsKey(packgeName)) {
            return "installed";
        } else {
            HashMap<String, String> launcherMap = getLauncherAppList(context, packgeName);
            if (launcherMap != null && launcherMap.containsKey(packgeName)) {
                return "installed";
            } else if (launcherMap != null && launcherMap.containsKey("error")) {
                return "unknown";
            } else {
                return "not_installed";
            }
        }
    }

    private static HashMap<String, String> getAppList(Context context, String packageName) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // 只读取非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                //包名
                String packgeName = packageInfo.packageName;
                //应用名称
                String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager())
                        .toString();
                // With no target name, every non-system package is collected. With a target, the
                // loop stops at its match, so the map holds at most that one entry.
                if (TextUtils.isEmpty(packageName)) {
                    hashMap.put(packgeName, appName);
                } else if (!TextUtils.isEmpty(packageName) && packgeName.equals(packageName)) {
                    hashMap.put(packgeName, appName);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    private static HashMap<String, String> getLauncherAppList(Context context, String packageName) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);
            // A null result or exactly one launcher activity is treated as an unusable query and
            // is reported with the "error" marker instead of package names.
            if (resolveInfos == null || resolveInfos.size() == 1) {
                hashMap.put("error", "error");
                return hashMap;
            }
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo reInfo = resolveInfos.get(i);
                //包名
                String packgeName = reInfo.activityInfo.packageName;
                //应用名称
                String appName = reInfo.activityInfo.loadLabel(context.getPackageManager())
                        .toString();

                if (TextUtils.isEmpty(packageName)) {
                    hashMap.put(packgeName, appName);
                } else if (!TextUtils.isEmpty(packageName) && packgeName.equals(packageName)) {
                    hashMap.put(packgeName, appName);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception adds the "error" marker to whatever entries were collected before the
            // failure.
            hashMap.put("error", "error");
        }
        return hashMap;
    }

    /**
     * Uses the same two-source lookup as isInstalledApp but returns a boolean. A null or
     * single-result launcher query, or any exception, counts as not installed.
     */
    public static boolean hasApp(Context context, String packageName) {
        boolean hasApp = false;
        try {
            // 获取所有已安装应用
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // 只读取非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                //包名
                String packgeName = packageInfo.packageName;
                if (!TextUtils.isEmpty(packgeName) && packgeName.equals(packageName)) {
                    hasApp = true;
                    break;
                }
            }
            if (hasApp) {
                return true;
            }

            // 获取应用启动列表
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (resolveInfos == null || resolveInfos.size() == 1) {
                return false;
            }
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo reInfo = resolveInfos.get(i);
                //包名
                String packgeName = reInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(packgeName) && packgeName.equals(packageName)) {
                    hasApp = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasApp;
    }

    public static long getNativePluginVC(Context context, String packageName) {
        // 获取到包管理器
        PackageManager packageManager = context.getPackageManager();
        long versionCode = 0;
        try {
            // 通过指定包名的方式,获取到应用信息
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // From API 28 the long version code is read, which also carries the major version in
            // its upper bits. Earlier releases expose only the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 如果没有找到对应的包名的情况下,会走该异常
            e.printStackTrace();
        }
        // Stays 0 when the package is not found.
        return versionCode;
    }

    public static long getAssetsPluginVC(Context context) {
        long versionCode = 0;
        // The versionCode field is parsed with Integer.parseInt. A missing field, invalid JSON,
        // non-numeric text or a value beyond int range all leave the result at 0.
        String infoJson = AssetsUtils.getFile(context, "bnsdk/config/plugin_info.json");
        String versionCodeStr = getJsonDataValue(infoJson, "versionCode");
        try {
            if (!TextUtils.isEmpty(versionCodeStr)) {
                versionCode = Integer.parseInt(versionCodeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static String getJsonDataValue(String data, String name) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has(name)) {
                // optString returns the field as text even when it is stored as a number, so
                // {"versionCode": 12} gives "12".
                value = jsonObject.optString(name, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getSdCardVC(Context context, String filePath) {
        long versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageArchiveInfo parses the APK at filePath without installing it and returns
            // null when it can't, which leaves the result at 0.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
