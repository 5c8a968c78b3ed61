package com.syberen.werow.tools;

import android.content.Context;
import android.widget.Toast;

import com.syberen.werow.BaseApplication;
import com.syberen.werow.R;

/**
 * 函数类说明 :Toast控件管理类
 */
public final class ToastUtil {

    /**
     * 函数功能说明 : 仅当 context 为当前界面时显示Toast
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static void makeText(Context context, String msg) {
        // A toast appears only when the context's class name equals
        // BaseApplication.currentActivity. A response that arrives while the screen is in the
        // background therefore shows nothing.
        if (BaseApplication.currentActivity.equals(context.getClass().getName())) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 函数功能说明 : 网络错误时显示提示信息
     *
     * @param context 上下文
     */
    public static void showError(Context context) {
        makeText(context, context.getString(R.string.net_error));
    }
}
