/*
 * Subscribes every fragment to the default EventBus from onCreate until onDestroy, so a subclass
 * that overrides onEventMainThread receives network replies and notices for that whole span, even
 * while it has no view.
 */
package com.syberen.werow;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syberen.werow.bean.BaseResponse;

import de.greenrobot.event.EventBus;

/**
 * 函数类说明 :所有Fragment的基类，注册 EventBus
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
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
