/*
 * Stores the signed-in user and the update file name in one private preferences file. Getters read
 * through BaseApplication.getInstance, so they work only after the Application's onCreate, and a
 * missing key reads as an empty string. saveLoginData writes a whole log-in in one edit, while
 * loginPage removes only the token and restarts at LoginActivity.
 */
package com.syberen.werow.constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syberen.werow.BaseApplication;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.person.LoginActivity;

/**
 * 函数类说明 :当前登录用户等全局数据，保存在 SharedPreferences 中
 */
public class Global {

    private static final String PREFS_NAME = "werow_user";
    private static final String USER_ID = "user_id";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_NICK_NAME = "user_nick_name";
    private static final String USER_HEAD = "user_head";
    private static final String APK_UPDATE = "apk_update";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys yield "" and never null; for example, before any log-in getUserToken returns
     * "".
     */
    private static String getString(String key) {
        return getPrefs(BaseApplication.getInstance()).getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * getString right after it already sees the new value.
     */
    private static void saveString(String key, String value) {
        getPrefs(BaseApplication.getInstance()).edit().putString(key, value).apply();
    }

    public static String getUserId() {
        return getString(USER_ID);
    }

    public static String getUserToken() {
        return getString(USER_TOKEN);
    }

    public static String getUserPhone() {
        return getString(USER_PHONE);
    }

    public static void saveUserPhone(String phone) {
        saveString(USER_PHONE, phone);
    }

    public static String getUserNickName() {
        return getString(USER_NICK_NAME);
    }

    public static void saveUserNickName(String nickName) {
        saveString(USER_NICK_NAME, nickName);
    }

    /**
     * 函数功能说明 : 保存登录返回的用户信息与登录手机号
     *
     * @param context 上下文
     * @param data    登录返回数据
     * @param phone   登录手机号
     */
    public static void saveLoginData(Context context, LoginData data, String phone) {
        // data must not be null. All five keys go through one editor, so they are applied together
        // and a reader never sees a new user ID paired with the previous token.
        getPrefs(context).edit()
                .putString(USER_ID, data.getuId())
                .putString(USER_TOKEN, data.getuToken())
                .putString(USER_NICK_NAME, data.getuMaskName())
                .putString(USER_HEAD, data.getuIco())
                .putString(USER_PHONE, phone)
                .apply();
    }

    /**
     * 函数功能说明 : 保存新版本安装包的文件名
     */
    public static void saveApkUpdate(String apkName) {
        saveString(APK_UPDATE, apkName);
    }

    public static String getApkUpdate() {
        return getString(APK_UPDATE);
    }

    /**
     * 函数功能说明 : 清除登录令牌并回到登录页，关闭其余界面
     *
     * @param context 上下文
     */
    public static void loginPage(Context context) {
        // Only the token is removed; ID, phone, nickname and head stay, so getUserPhone still
        // returns the last phone afterwards.
        getPrefs(context).edit().remove(USER_TOKEN).apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows a context that is not an Activity, and with CLEAR_TASK the existing task
        // is cleared, so LoginActivity becomes its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
