/*
 * Gives every screen a shared start: onCreate keeps the activity as mContext, records its class
 * name in BaseApplication.currentActivity and subscribes it to the default EventBus. onResume
 * records the name again when the screen comes back to the front, and onDestroy unsubscribes it so
 * that the bus keeps no finished screen.
 */
package com.syberen.werow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syberen.werow.bean.BaseResponse;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :所有界面的基类，注册 EventBus 并记录当前界面
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseApplication.currentActivity = getClass().getName();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this, returning to a screen would leave the name of the screen that was closed
        // on top of it.
        BaseApplication.currentActivity = getClass().getName();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 函数功能说明 : 主线程接收 EventBus 事件（网络返回、通知），子类按需重写
     *
     * @param event 事件
     */
    public void onEventMainThread(BaseResponse event) {
    }
}
