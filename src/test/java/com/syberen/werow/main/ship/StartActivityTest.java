/*
 * Tests the rowing session screen against a Rower connected through the app's manager. Readings
 * are pushed after the countdown, and the tests check the on-screen figures, the back key, the
 * stop path with its submitted session, and the summary extras. The shown figures count from the
 * first reading after the countdown, not from zero. A plan target ends the session on its own and
 * submits only once. A third test shows the connection label following the link.
 */
package com.syberen.werow.main.ship;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 27: countdown, the rower's readings on screen, targets, stop → mod_submitSport → summary and home totals. */
public class StartActivityTest extends JobSupport {
    private static final String SUBMIT = "userNotes/mod_submitSport.l";

    @Test
    public void readingsAfterCountdownThenStopSubmitsTheSession() throws Exception {
        LoginData me = signIn("13800000008", "Rower", "secret8");
        Rower rower = new Rower("PM5 123", true).connect();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The countdown starts at 5, drops by one each second and its panel hides once it has run
        // out, here after about 5.5 s in all.
        idleFor(500);
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_ship_one_ll).getVisibility());
        assertEquals("5", text(start, R.id.start_ship_one_tv));
        idleFor(1000);
        assertEquals("4", text(start, R.id.start_ship_one_tv));
        idleFor(4000);
        assertEquals(View.GONE, start.findViewById(R.id.start_ship_one_ll).getVisibility());

        rower.row(100, 20, 20, 10);
        rower.row(600, 140, 24, 40);
        // Figures count from the first reading. 140 - 20 s gives 00:02:00, 600 - 100 m gives 500
        // and 40 - 10 calories gives 30, while the stroke rate 24 is shown as read.
        assertEquals("00:02:00,24,500,30", figures(start));
        rower.row(600, 3625, 18, 40); // an hour on, and the stroke rate eases: both shown as they are
        // A full back press during a session must not close the screen.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(start.isFinishing());

        start.findViewById(R.id.start_ship_pause_tv).performClick();
        start.findViewById(R.id.start_ship_two_stop_iv).performClick();
        Intent stop = started(start);
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        // 3625 - 20 s is 3605 s, shown as 01:00:05. The summary gets the last reading's stroke
        // rate, 18.
        assertEquals("01:00:05,500,30,18", stop.getStringExtra("kTime") + "," + stop.getStringExtra("kDistance")
                + "," + stop.getStringExtra("kHot") + "," + stop.getStringExtra("kUp"));
        assertEquals("3605,500,30,18", submitted());
        // The server's home totals count this single session: 0.50 km, its time and one session.
        JsonObject home = call("userInfoNew/mod_index.l", me).getAsJsonObject("data");
        assertEquals("0.50 01:00:05 1", home.get("totalKm").getAsString() + " " + home.get("totalMs").getAsString()
                + " " + home.get("totalNum").getAsString());
    }

    @Test
    public void reachedTargetSubmitsWhatWasRowedOnce() throws Exception {
        LoginData me = signIn("13800000008", "Rower", "secret8");
        Rower rower = new Rower("PM5 123", true).connect();
        // A 500 m target, so the session ends by itself once it has been rowed.
        Intent plan = new Intent().putExtra("kTrainDistance", "500");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, plan).setup().get();
        idleFor(5500);
        rower.row(10, 5, 20, 2);
        rower.row(400, 125, 24, 32);
        assertEquals("00:02:00,24,100,30", figures(start));
        rower.row(510, 130, 25, 34);
        // This reading comes after the target was reached, and it must change neither the summary
        // nor the submitted figures.
        rower.row(530, 135, 26, 35); // before the reply: the summary keeps what was submitted
        Intent stop = started(start);
        assertEquals("00:02:00,500,30,24", stop.getStringExtra("kTime") + "," + stop.getStringExtra("kDistance")
                + "," + stop.getStringExtra("kHot") + "," + stop.getStringExtra("kUp"));
        assertEquals("120,510,30,24", submitted());
        rower.row(540, 140, 25, 36);
        // Gives any second submit real time to reach the server before the session count is read;
        // it must still be 1.
        Thread.sleep(500);
        assertEquals("1", call("userInfoNew/mod_index.l", me).getAsJsonObject("data").get("totalNum").getAsString());
    }

    @Test
    public void connectionLabelFollowsTheRower() {
        // The rower advertises but is not connected when the screen opens, so the label starts as
        // not connected.
        Rower rower = new Rower("PM5 123", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("未连接", text(start, R.id.ship_start_link_tv));
        rower.connect();
        assertEquals("PM5 123 已连接", text(start, R.id.ship_start_link_tv));
        rower.link(BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("未连接", text(start, R.id.ship_start_link_tv));
    }

    /**
     * Joins time, stroke rate, distance and calories in that order, so one assertion checks all
     * four.
     */
    private static String figures(StartActivity start) {
        return text(start, R.id.start_ship_time_tv) + "," + text(start, R.id.ship_start_up_tv) + ","
                + text(start, R.id.ship_start_distance_tv) + "," + text(start, R.id.ship_start_hot_tv);
    }

    /**
     * Reads the last submit request's time, distance, calories and stroke rate fields, in that
     * order.
     */
    private String submitted() {
        Map<String, String> p = server.lastRequest(SUBMIT);
        return p.get("elapsedTimeSecs") + "," + p.get("currentDistance") + "," + p.get("splitOrIntervalCalories")
                + "," + p.get("spm");
    }
}
