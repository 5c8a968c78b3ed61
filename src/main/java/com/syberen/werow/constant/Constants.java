package com.syberen.werow.constant;

import com.syberen.werow.R;

/**
 * 函数类说明 :常量
 */
public class Constants {

    /**
     * 默认头像
     */
    public static final int DEFAULT_HEAD = R.mipmap.default_head;
}
