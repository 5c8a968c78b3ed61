/*
 * Turns a picked Uri into a file path. A file-scheme Uri returns its path directly; otherwise
 * getPath asks the content provider for its DATA column. When no path comes back, copyToTemporary
 * copies the content into the temporary directory and returns the copy's path. null comes back
 * only when that copy fails.
 */
package com.syberen.werow.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 函数类说明 :媒体文件工具类
 */
public class MediaUtility {

    /**
     * 函数功能说明 : 由选择文件返回的 Uri 得到文件路径；内容提供者不给出路径时，复制到临时目录再返回该副本的路径
     *
     * @param context 上下文
     * @param uri     文件 Uri
     * @return 文件路径，读取失败时为 null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries its path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Providers may lack this column or reject the query; a RuntimeException here is
            // logged and leads to the copy fallback.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A present but null column also falls through to copying.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            CMLog.e("MediaUtility", "query:" + e.getMessage());
        } finally {
            // Closed on every path, including early return and exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToTemporary(context, uri);
    }

    private static String copyToTemporary(Context context, Uri uri) {
        // getName strips directories, e.g. "a/b.pdf" gives "b.pdf"; the timestamp prefix keeps
        // repeated copies apart.
        String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        File file = new File(FileSystemManager.getTemporaryPath(context), System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, so that case is checked explicitly and gives null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            FileUtil.copy(in, out);
            return file.getPath();
        } catch (IOException e) {
            CMLog.e("MediaUtility", "copy:" + e.getMessage());
            return null;
        } finally {
            // Both streams are closed here, ignoring close errors, so a failed copy does not leak
            // the output file handle.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
