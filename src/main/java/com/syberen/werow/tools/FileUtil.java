/*
 * Storage helpers: the app's root directory with an internal fallback, directory creation,
 * recursive size in MB, recursive delete and stream copy. getDirSize and delete walk the directory
 * tree recursively, and copy closes only its input stream.
 */
package com.syberen.werow.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 函数类说明 :文件工具类
 */
public class FileUtil {

    /**
     * 函数功能说明 : 应用的存储根目录（外部存储不可用时为内部目录）
     *
     * @param context 上下文
     * @return 目录路径
     */
    public static String getSDPath(Context context) {
        // Uses the app-specific external directory, which is null when external storage is
        // unavailable; the internal files directory is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    /**
     * 函数功能说明 : 创建目录（不存在时）
     *
     * @param dir 目录路径
     * @return 该目录路径
     */
    public static String createNewFile(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // The mkdirs result is ignored, and the path is returned as given either way.
            file.mkdirs();
        }
        return dir;
    }

    /**
     * 函数功能说明 : 文件或目录大小（MB）
     *
     * @param file 文件或目录
     * @return 大小（MB）
     */
    public static double getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0.0;
        }
        if (!file.isDirectory()) {
            // Bytes to MB, e.g. 1,572,864 bytes gives 1.5.
            return file.length() / 1024.0 / 1024.0;
        }
        double size = 0.0;
        File[] children = file.listFiles();
        // listFiles can return null, e.g. on an I/O error; that is treated as an empty directory.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 函数功能说明 : 删除目录及其中的所有文件
     *
     * @param path 目录路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            // A missing file counts as already deleted.
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a non-empty directory cannot be deleted; their results
                // are ignored, and the top-level delete fails if any child is left.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * 函数功能说明 : 把输入流全部写入输出流，并关闭输入流
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies through an 8 KB buffer until read returns -1; the output stream stays open
            // for the caller.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
