/*
 * Builds and shows a two-button alert. The negative button only closes it, and the positive one
 * posts a NoticeEvent carrying the caller's tag on the default EventBus. Screens react to the
 * confirmation by subscribing and comparing that tag, not through a callback.
 */
package com.syberen.werow.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syberen.werow.bean.NoticeEvent;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :对话框工具类
 */
public class DialogUtil {

    /**
     * 函数功能说明 : 两个按钮的确认对话框，确定时发送 NoticeEvent(tag)
     *
     * @param context 上下文
     * @param title   标题
     * @param cancel  取消按钮文字
     * @param confirm 确定按钮文字
     * @param content 内容
     * @param tag     确定时发送的通知标签
     */
    public static void showTwoButtonDialog(Context context, String title, String cancel, String confirm,
                                           String content, final String tag) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(cancel, null)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts on every confirm tap; receivers filter by tag.
                        EventBus.getDefault().post(new NoticeEvent(tag));
                    }
                })
                .show();
    }
}
