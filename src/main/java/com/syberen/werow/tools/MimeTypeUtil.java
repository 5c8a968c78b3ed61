/*
 * Maps a file extension to a MIME type through a lazily created, synchronized singleton that hands
 * the lookup to Android's MimeTypeMap. A null or empty extension returns null before the platform
 * map is consulted.
 */
package com.syberen.werow.tools;

import android.webkit.MimeTypeMap;

/**
 * 函数类说明 :MIME 类型工具类
 */
public class MimeTypeUtil {

    private static MimeTypeUtil singleton;

    private MimeTypeUtil() {
    }

    public static synchronized MimeTypeUtil getSingleton() {
        if (singleton == null) {
            singleton = new MimeTypeUtil();
        }
        return singleton;
    }

    /**
     * 函数功能说明 : 由扩展名得到 MIME 类型，未知时返回 null
     *
     * @param extension 扩展名，如 "jpg"
     * @return MIME 类型
     */
    public String getMimeTypeFromExtension(String extension) {
        if (!StringUtil.isNotEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
