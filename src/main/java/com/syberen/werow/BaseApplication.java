/*
 * Holds process-wide state in static fields. onCreate stores the instance for getInstance, resets
 * the screen names and the update flag, and creates the share API. It also registers lifecycle
 * callbacks that add each created Activity to activities and remove it when it is destroyed.
 * onTerminate walks a copy of that list and finishes every activity that is not already finishing.
 */
package com.syberen.werow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 函数类说明 :应用入口，记录当前界面与打开的Activity
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the Application has been created, so the
     * static helpers that use it work only after that point.
     */
    private static BaseApplication instance;

    /**
     * 当前显示的Activity类名（BaseActivity.onResume 设置），从不为 null
     */
    public static String currentActivity = "";

    /**
     * MainActivity 当前显示的Fragment类名
     */
    public static String currentFragment = "";

    /**
     * 版本更新是否强制（"1" 为强制）
     */
    public static String isForced;

    /**
     * 分享、第三方登录
     */
    public static UMShareAPI mShareAPI;

    /**
     * 所有已打开、尚未销毁的Activity
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentActivity = "";
        currentFragment = "";
        isForced = null;
        mShareAPI = UMShareAPI.get(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The list holds only activities that are between their created and destroyed
                // callbacks; no other callback changes it.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * 退出应用：关闭所有打开的Activity
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The loop runs over a copy, so removals that onActivityDestroyed makes to activities
        // cannot change the list being walked.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Activities that are already finishing are skipped, so finish is never requested
            // twice for the same one.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
