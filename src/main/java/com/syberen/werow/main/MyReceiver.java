/*
 * Receives push broadcasts from the JPush SDK and branches on the intent action; of the six
 * actions checked, only a notification being opened does any work. For that action,
 * processCustomNotice reads the notification's extra JSON, alert text and id, logs them, and
 * parses the extras into a JMessageEvent through GsonHelper.
 */
package com.syberen.werow.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.syberen.werow.bean.JMessageEvent;
import com.syberen.werow.network.GsonHelper;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.GeneralUtils;

/**自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //收到自定义消息:例如应用前台收到推送
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //系统通知,例如应用后台收到推送:点击通知进入应用
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            processCustomNotice(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            //富推送
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            //连接状态变化
        }

    }

    private void processCustomNotice(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        // The id is read with Bundle.getInt, so a missing id comes back as 0.
        int messageId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        CMLog.i("info","message:"+message+",extras:"+extras+",messageId:"+messageId);

        JMessageEvent jMessageEvent = GsonHelper.toType(extras,JMessageEvent.class);
        if(GeneralUtils.isNotNull(jMessageEvent)) {
        }
    }

}
