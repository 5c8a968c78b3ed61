/*
 * One static helper that screens call with a reply's code and msg after parsing it.
 */
package com.syberen.werow.constant;

import android.content.Context;

import com.syberen.werow.tools.ToastUtil;

/**
 * 函数类说明 :服务器返回码处理，"101" 为成功
 */
public class ErrorCode {

    /**
     * 函数功能说明 : 返回码不是成功时提示服务器返回的信息
     *
     * @param context 上下文
     * @param code    返回码
     * @param msg     返回信息
     */
    public static void doCode(Context context, String code, String msg) {
        // Because equals is called on the literal, a null code counts as a failure.
        if (!"101".equals(code)) {
            ToastUtil.makeText(context, msg);
        }
    }
}
