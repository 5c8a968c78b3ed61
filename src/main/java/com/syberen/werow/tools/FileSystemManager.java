package com.syberen.werow.tools;

import android.content.Context;

import java.io.File;

/**
 * 函数类说明 :文件系统管理类
 */
public class FileSystemManager {

    /**
     * These static fields only hold the path last returned. Each getter rebuilds and overwrites
     * them, so call the getter instead of reading the field.
     */
    private static String cacheFilePath;

    private static String cacheImgFilePath;

    private static String userHeadPath;

    private static String temporaryPath;

    private static String crashPath;

    private static String mallComplaintsPicPath;

    /**
     * 函数功能说明 : 获取应用缓存根目录("werow/")
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCacheFilePath(Context context) {
        // The path is rebuilt from FileUtil.getSDPath on every call and is never cached.
        cacheFilePath = FileUtil.getSDPath(context) + File.separator + "werow" + File.separator;
        return cacheFilePath;
    }

    /**
     * 函数功能说明 : 获取应用缓存多级目录根目录("werow/image/")
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCacheFilePathMore(Context context) {
        // This also overwrites cacheFilePath, so after the call the field holds the image
        // subdirectory rather than the root.
        cacheFilePath = getCacheFilePath(context) + "image" + File.separator;
        return cacheFilePath;
    }

    /**
     * 函数功能说明 : 缓存文件夹 头像（"werow/image/head/"）
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getUserHeadPath(Context context) {
        // The method returns whatever FileUtil.createNewFile gives back for this directory path.
        userHeadPath = FileUtil.createNewFile(getCacheFilePathMore(context) + "head" + File.separator);
        return userHeadPath;
    }

    /**
     * 函数功能说明 : 缓存文件夹（"werow/image/scan_image/"）
     *
     * @param context 上下文
     * @return String
     */
    public static String getScanImagePath(Context context) {
        return FileUtil.createNewFile(getCacheFilePathMore(context) + "scan_image" + File.separator);
    }

    // 缓存文件夹（"werow/image/screen/"）
    public static String getCodePath(Context context) {
        return FileUtil.createNewFile(getCacheFilePathMore(context) + "screen" + File.separator);
    }


    /**
     * 函数功能说明 : 缓存文件夹 图片（"werow/image/img/"）
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCacheImgFilePath(Context context) {
        cacheImgFilePath = FileUtil.createNewFile(getCacheFilePathMore(context) + "img" + File.separator);
        return cacheImgFilePath;
    }



    /**
     * 函数功能说明 : 商城投诉图片目录
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getMallComplaintsPicPath(Context context, String userId) {
        // userId becomes a directory segment, giving one folder per user. A null id is
        // concatenated as the text "null".
        mallComplaintsPicPath = FileUtil.createNewFile(getCacheFilePathMore(context) + "mallcomplaints" + File.separator
                + userId + File.separator + "pic" + File.separator);
        return mallComplaintsPicPath;
    }

    /**
     * 函数功能说明 : 系统崩溃文件目录
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCrashPath(Context context) {
        // The crash directory sits directly under the root, not under image/.
        crashPath = FileUtil.createNewFile(getCacheFilePath(context) + "crash" + File.separator);
        return crashPath;
    }

    /**
     * 函数功能说明 : 系统中转文件目录
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getTemporaryPath(Context context) {
        temporaryPath = FileUtil.createNewFile(getCacheFilePathMore(context) + "temp" + File.separator);
        return temporaryPath;
    }

    /**
     * 函数功能说明 : 上传文件夹 图片（"werow/formats/"）
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCacheUploadImgsFilePath(Context context) {
        // cacheImgFilePath is shared with getCacheImgFilePath and the MyPicture getter, so the
        // field holds whichever of them ran last.
        cacheImgFilePath = FileUtil.createNewFile(getCacheFilePath(context) + "formats" + File.separator);
        return cacheImgFilePath;
    }

    /**
     * 函数功能说明 : 上传文件夹 图片（"werow/MyPicture/"）
     *
     * @param context 上下文
     * @return 返回类型 : String
     */
    public static String getCacheUploadImgsPhotoFilePath(Context context) {

        cacheImgFilePath = FileUtil.createNewFile(getCacheFilePath(context) + "MyPicture" + File.separator);


        return cacheImgFilePath;
    }

}
