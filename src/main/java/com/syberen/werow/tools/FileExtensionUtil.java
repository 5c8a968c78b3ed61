/*
 * Returns the lowercased text after the last dot, using the US locale so the result does not
 * depend on the device language.
 */
package com.syberen.werow.tools;

import java.util.Locale;

/**
 * 函数类说明 :文件扩展名工具类
 */
public class FileExtensionUtil {

    /**
     * 函数功能说明 : 取文件名中最后一个 "." 之后的扩展名（小写），没有时返回 ""
     *
     * @param name 文件名
     * @return 扩展名
     */
    public static String getFileExtensionFromName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // E.g. "a.JPG" gives "jpg", "archive.tar.gz" gives "gz", and "a." or "abc" give "".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
