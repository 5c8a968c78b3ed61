/*
 * Matches tags built the same way HeadView builds them.
 */
package com.syberen.werow.constant;

import android.content.Context;

/**
 * 函数类说明 :界面通知标签，标签 = 基础标签 + 界面类名
 */
public class NotiTag {

    /**
     * 函数功能说明 : 判断通知是否发给该界面
     *
     * @param ctx  界面
     * @param base 基础标签，如 "close_activity"
     * @param tag  收到的标签
     * @return 是否相同
     */
    public static boolean equalsTags(Context ctx, String base, String tag) {
        // Example: base "close_activity" and a PersonInfoActivity match only "close_activity" plus
        // com.syberen.werow.main.center.PersonInfoActivity; a null tag gives false.
        return (base + ctx.getClass().getName()).equals(tag);
    }
}
