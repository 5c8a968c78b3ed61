/*
 * Sends four push broadcasts to the app's own package. After each one, the test checks what the
 * receiver logged under the "info" tag and how many parse-error logs it wrote. Only an opened
 * notification is read. Extras that are a JSON array rather than an object are still logged and
 * add one parse error.
 */
package com.syberen.werow.main;

import android.content.Context;
import android.content.Intent;

import com.syberen.werow.JobSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

/** Job 30: an opened push notification's extras are read and parsed; other push actions are ignored. */
public class MyReceiverTest extends JobSupport {

    @Test
    public void openedNotificationExtrasAreParsedOtherActionsIgnored() {
        Context app = RuntimeEnvironment.getApplication();
        // The first value is a JSON object and the second a JSON array. The array is used to
        // trigger a parse error.
        String json = "{\"msgCode\":\"101\",\"msg\":\"新的俱乐部活动\"}", array = "[\"not an object\"]";
        // action, extras, then the expected log of what was read (tag "info"; null: none) and parse errors
        Object[][] cases = {
                {JPushInterface.ACTION_NOTIFICATION_OPENED, json, "message:活动通知,extras:" + json + ",messageId:0", 0},
                {JPushInterface.ACTION_NOTIFICATION_OPENED, array, "message:活动通知,extras:" + array + ",messageId:0", 1},
                {JPushInterface.ACTION_MESSAGE_RECEIVED, json, null, 0},
                {JPushInterface.ACTION_NOTIFICATION_RECEIVED, array, null, 0},
        };
        for (Object[] c : cases) {
            ShadowLog.clear();
            // Setting the package limits delivery to this app's receivers. The alert text is the
            // message expected in the log.
            app.sendBroadcast(new Intent((String) c[0]).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, (String) c[1])
                    .putExtra(JPushInterface.EXTRA_ALERT, "活动通知"));
            // Idling for zero time runs the queued broadcast delivery on the main looper before
            // the logs are read.
            idleFor(0);
            List<ShadowLog.LogItem> read = ShadowLog.getLogsForTag("info");
            assertEquals(c[0] + " read", c[2], read.isEmpty() ? null : read.get(0).msg);
            assertEquals(c[0] + " parse errors", c[3], ShadowLog.getLogsForTag("数据转换出错").size());
        }
    }
}
