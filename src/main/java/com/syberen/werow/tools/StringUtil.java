/*
 * Returns true only for a non-null string with at least one character; a whitespace-only string
 * counts as non-empty.
 */
package com.syberen.werow.tools;

/**
 * 函数类说明 :字符串工具类
 */
public class StringUtil {

    /**
     * 函数功能说明 : 字符串不为 null 且不为空
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
