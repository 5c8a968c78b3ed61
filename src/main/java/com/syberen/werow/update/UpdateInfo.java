/*
 * Holds the update data sent by the server. Every field is a string, so UpdateHelper parses
 * versionCode itself and compares isForced with "1".
 */
package com.syberen.werow.update;

/**
 * 函数类说明 :服务器提供的新版本信息（apkUrl 为空表示没有新版本）
 */
public class UpdateInfo {

    /**
     * 安装包下载地址
     */
    private String apkUrl;
    /**
     * 版本号（整数）
     */
    private String versionCode;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 是否强制更新，"1" 为强制
     */
    private String isForced;

    /**
     * download opens this address directly with HttpURLConnection.
     */
    public String getApkUrl() {
        return apkUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getIsForced() {
        return isForced;
    }
}
