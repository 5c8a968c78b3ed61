/*
 * Tests the session summary screen. It shows the time, distance, calories and stroke rate passed
 * in as extras, unchanged. Each of the two WeChat rows shares and then toasts the result. The
 * close button finishes the screen.
 */
package com.syberen.werow.main.ship;

import android.content.Intent;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 28: the session's figures; both WeChat rows share through the share stand-in and toast its result; close. */
public class StopActivityTest extends JobSupport {

    @Test
    public void figuresShareAndClose() throws Exception {
        Intent figures = new Intent().putExtra("kTime", "00:02:00").putExtra("kDistance", "500")
                .putExtra("kHot", "30").putExtra("kUp", "4");
        StopActivity stop = Robolectric.buildActivity(StopActivity.class, figures).setup().get();
        assertEquals("00:02:00 500 30 4", text(stop, R.id.ship_stop_time_tv) + " " + text(stop, R.id.ship_stop_distance_tv)
                + " " + text(stop, R.id.ship_stop_hot_tv) + " " + text(stop, R.id.ship_stop_s_tv));
        for (int row : new int[]{R.id.share_wx_ll, R.id.share_pyq_ll}) {
            // Resets toasts so the second row has to raise its own success toast rather than pass
            // on the first row's.
            ShadowToast.reset();
            stop.findViewById(row).performClick();
            idleUntil(() -> "分享成功啦".equals(toast()));
        }
        stop.findViewById(R.id.ship_stop_close_iv).performClick();
        assertTrue(stop.isFinishing());
    }
}
