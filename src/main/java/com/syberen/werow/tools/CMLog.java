/*
 * Thin wrappers over Android Log at info and error level; String.valueOf turns a null message into
 * the text "null".
 */
package com.syberen.werow.tools;

import android.util.Log;

/**
 * 函数类说明 :日志工具类
 */
public class CMLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
