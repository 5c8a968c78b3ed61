/*
 * Splash screen that waits 3000 ms and then opens MainActivity when a user token is stored, or
 * LoginActivity otherwise, and finishes itself. The delay is a single empty Message on handler,
 * queued by requestInfo from onCreate and again from onResume when none is pending.
 */
package com.syberen.werow.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syberen.werow.BaseActivity;
import com.syberen.werow.BaseApplication;
import com.syberen.werow.R;
import com.syberen.werow.constant.Global;
import com.syberen.werow.person.LoginActivity;
import com.syberen.werow.tools.GeneralUtils;

/**
 * 启动页
 */
public class PageLoadingActivity extends BaseActivity{

    private Handler handler = new Handler() {//创建Handler处理消息队列
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startHomeActivity();
        }
    };

  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pageloading);
        requestInfo();
    }



    /**
     * A splash left during the delay used its message without moving on: coming back starts the
     * delay again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Message.obtain() has what 0, so on the first resume this check sees the message queued
        // in onCreate and does not add a second.
        if (!handler.hasMessages(0)) {
            requestInfo();
        }
    }

    //延时后跳转
    private void requestInfo() {
        handler.sendMessageDelayed(Message.obtain(), 3000);
    }

    private void startHomeActivity() {
        // Navigates only while BaseApplication.currentActivity names this class; otherwise the
        // message is used up and nothing happens.
        if (BaseApplication.currentActivity.equals(PageLoadingActivity.this.getClass().getName())) {
            if(GeneralUtils.isNotNullOrZeroLenght(Global.getUserToken())){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

            finish();
        }
    }

}
