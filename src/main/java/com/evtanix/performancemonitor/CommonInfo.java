/*
 * Holds process-wide device and app details in static fields, filled by setters and read back one
 * by one or as text. getInfoString returns key=value lines ending in CRLF, and
 * getInfoStringForLeak joins the same nine values with "^^^". The lines other than user name and
 * ID are built into a cached builder on first use, so setters called afterwards do not show there
 * until initInfoString runs again. initRootPath sets ROOT_PATH, the base directory for monitor
 * files.
 */
package com.evtanix.performancemonitor;

import android.content.Context;

import java.io.File;

/**
 * 公用信息，这里包括:用户名，机器型号，系统版本等
 *
 */
public class CommonInfo {
    private static String userName;
    private static String userID;
    /**
     * Fixed value; no setter changes it.
     */
    private static String systemType = "ANDROID";
    private static String appName; // 应用名称
    private static String packageName; // 应用的包名
    private static String versionName; // 应用版本名称
    private static String svnVersion; // svn版本号
    private static String phoneModel; // 机器型号
    private static String apiLevel; // Android系统版本
    /**
     * Empty until initRootPath runs; InfoWriter puts it in front of every save directory.
     */
    public static String ROOT_PATH = ""; // 监控文件存放的根目录，由initRootPath进行初始化
    private static StringBuilder sb;
    /**
     * Public, so it can be written directly as well as through setTotalMemory.
     */
    public static long TOTLE_MEMORY; // 总内存

    public static void setAppName(String appName) {
        CommonInfo.appName = appName;
    }

    public static void setVersionName(String versionName) {
        CommonInfo.versionName = versionName;
    }

    public static void setUserID(String userID) {
        CommonInfo.userID = userID;
    }

    public static void setUserName(String userName) {
        CommonInfo.userName = userName;
    }

    public static void setPhoneModel(String phoneModel) {
        CommonInfo.phoneModel = phoneModel;
    }

    public static void setApiLevel(String apiLevel) {
        CommonInfo.apiLevel = apiLevel;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        CommonInfo.packageName = packageName;
    }

    public static long getTotalMemory() {
        return CommonInfo.TOTLE_MEMORY;
    }

    public static void setTotalMemory (long totalMemroy ) {
        CommonInfo.TOTLE_MEMORY = totalMemroy;
    }
    public static String getUserName() {
        return userName;
    }

    public static String getPhoneModel() {
        return phoneModel;
    }

    public static String getApiLevel() {
        return apiLevel;
    }

    public static String getSystemType() {
        return systemType;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getSvnVersion() {
        return svnVersion;
    }

    public static void setSvnVersion(String svnVersion) {
        CommonInfo.svnVersion = svnVersion;
    }

    public static void initInfoString() {
        // Rebuilds the cached block from the current values; a null field is appended as the text
        // null.
        sb = new StringBuilder();
        sb.append("systemType").append("=").append(systemType).append("\r\n");
        sb.append("appName").append("=").append(appName).append("\r\n");
        sb.append("packageName").append("=").append(packageName).append("\r\n");
        sb.append("versionName").append("=").append(versionName).append("\r\n");
        sb.append("svnVersion").append("=").append(svnVersion).append("\r\n");
        sb.append("phoneModel").append("=").append(phoneModel).append("\r\n");
        sb.append("apiLevel").append("=").append(apiLevel).append("\r\n");
    }

    /**
     * 获取公共信息的字符串，以"^^^"分隔
     */
    public static String getInfoStringForLeak() {
        // Concatenation turns null fields into the text null, keeping all nine slots present for a
        // reader that splits on "^^^".
        return userName + "^^^" + userID + "^^^"
                + systemType + "^^^"
                + appName + "^^^"
                + packageName + "^^^"
                + versionName + "^^^"
                + svnVersion + "^^^"
                + phoneModel + "^^^"
                + apiLevel;
    }

    /**
     * 获取公共信息的字符串，每项一行
     */
    public static String getInfoString() {
        // The cached block is built only once here; userName and userID are read fresh on every
        // call.
        if (sb == null) {
            initInfoString();
        }
        return new StringBuilder().append("userName").append("=").append(userName).append("\r\n")
                .append("userID").append("=").append(userID).append("\r\n")
                .append(sb).toString();
    }

    /**
     * 初始化根目录--优先使用外部缓存目录，否则使用私有文件目录
     */
    static void  initRootPath(Context context) {
        try {
            // Prefers the external cache directory when one exists; if reading either directory
            // throws, the catch falls back to getFilesDir.
            File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getFilesDir();
            ROOT_PATH = root.getAbsolutePath();
        } catch (Exception e) {
            ROOT_PATH = context.getFilesDir().getAbsolutePath();
        }
    }



}
