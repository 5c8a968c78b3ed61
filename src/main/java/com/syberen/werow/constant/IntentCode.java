package com.syberen.werow.constant;

/**
 * 函数类说明 :界面跳转传值的键
 */
public class IntentCode {

    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
}
