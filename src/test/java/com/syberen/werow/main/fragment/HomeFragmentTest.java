/*
 * Checks the main screen's home tab against sessions submitted to the test back end. The tab must
 * show the session count, the total distance and time, Anna's rank, the level text and a progress
 * bar sized from the distance. Its two entries must open the ranking and best-result screens.
 * After a new session, leaving the tab and coming back must reload every figure.
 */
package com.syberen.werow.main.fragment;

import android.content.Intent;
import android.view.View;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.main.friend.BestResultActivity;
import com.syberen.werow.main.home.RankingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the home tab shows the totals, rank and level that the back end computes from the sessions. */
public class HomeFragmentTest extends JobSupport {

    @Test
    public void showsTotalsRankAndLevelOpensRankingAndBestAndReloads() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        // Distances are in metres: Bob 8000, Cleo 1000 and Anna 3000 + 2500 = 5500, so Anna ranks
        // second.
        row(logIn("13800000002", "Bob", "secret2"), 8000, 1800);
        row(logIn("13800000003", "Cleo", "secret3"), 1000, 300);
        row(anna, 3000, 600);
        row(anna, 2500, 900);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count is read through the helper that tolerates a missing view, since the view may
        // be absent while the list is redrawn.
        idleUntil(() -> "2".equals(row(main, R.id.home_child_number_tv)));
        assertEquals("Anna", text(main, R.id.home_name_tv));
        assertEquals(main.getString(R.string.home_row_id, anna.getuId()), text(main, R.id.home_id_tv));
        assertEquals("5.50", text(main, R.id.home_child_add_distance_tv));
        // 600 + 900 s = 1500 s, shown as 00:25:00.
        assertEquals("00:25:00", text(main, R.id.home_child_time_tv));
        assertEquals("2", text(main, R.id.home_child_num_one_tv));
        // 5.5 km rowed and 4.50 km to go put the next level at 10 km.
        assertEquals("见习桨手 · 距下一级还差4.50公里", text(main, R.id.home_distance_tv));
        final View bar = main.findViewById(R.id.home_one_tv), track = main.findViewById(R.id.home_two_tv);
        // The pause lets the bar and track be laid out before their sizes are read.
        idleFor(1000);
        assertTrue(track.getWidth() > 0);
        // The bar's width is 5.5 / 10 of the track's width, at the same height.
        assertEquals((int) (track.getWidth() * 0.55), bar.getLayoutParams().width);
        assertEquals(track.getLayoutParams().height, bar.getLayoutParams().height);

        main.findViewById(R.id.home_child_num_one_ll).performClick();
        assertEquals(RankingActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.home_child_num_two_ll).performClick();
        Intent best = started(main);
        assertEquals(BestResultActivity.class.getName(), best.getComponent().getClassName());
        assertEquals(anna.getuId(), best.getStringExtra(IntentCode.USER_ID));

        // back on the home tab (TAG_CHANGE_HOME_DATA) the new session counts, and Anna passes Bob
        row(anna, 4000, 1200);
        main.findViewById(R.id.main_center_ll).performClick();
        // The home tab is left first, because returning to it is what reloads the data.
        idleUntil(() -> !bar.isShown());
        main.findViewById(R.id.main_home_ll).performClick();
        idleUntil(() -> "3".equals(row(main, R.id.home_child_number_tv)));
        assertEquals("9.50", text(main, R.id.home_child_add_distance_tv));
        assertEquals("1", text(main, R.id.home_child_num_one_tv));
        assertTrue(text(main, R.id.home_distance_tv).endsWith("0.50公里"));
    }

    /** A text of the list's row, null while the list lays it out anew. */
    private static String row(MainActivity main, int id) {
        android.widget.TextView view = (android.widget.TextView) main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Submits one session for the user through the back end, with seconds and metres sent as
     * strings.
     */
    private void row(LoginData user, int meters, int secs) throws Exception {
        call("userNotes/mod_submitSport.l", user, "elapsedTimeSecs", "" + secs, "currentDistance", "" + meters);
    }
}
