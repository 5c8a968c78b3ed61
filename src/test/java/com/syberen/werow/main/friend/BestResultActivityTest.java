/*
 * Checks that the best-results screen, opened with a user id extra, shows the bests of that user's
 * own sessions only. Anna's three sessions are submitted before the activity is built. Bob's
 * sessions are longer in distance and faster, so any mixing in of his rows would change the
 * figures shown. The test also checks that the date beside each best is the day the session was
 * rowed.
 */
package com.syberen.werow.main.friend;

import android.content.Intent;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.IntentCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Job 12: the best distance, time and speed of the user's own sessions, not of anyone else's. */
public class BestResultActivityTest extends JobSupport {

    @Test
    public void showsTheUsersBestDistanceTimeAndSpeed() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        LoginData bob = logIn("13800000002", "Bob", "secret2");
        // Each pair is metres and seconds. 6000 m in 1500 s gives the best distance, 6.00km, and
        // the longest time, 00:25:00. 2500 m in 600 s is 2.5 km in a tenth of an hour, which gives
        // 15.00 as the top speed.
        String[][] sessions = {{"2500", "600"}, {"6000", "1500"}, {"3000", "900"}};
        for (String[] s : sessions) {
            call("userNotes/mod_submitSport.l", anna, "currentDistance", s[0], "elapsedTimeSecs", s[1]);
        }
        call("userNotes/mod_submitSport.l", bob, "currentDistance", "10000", "elapsedTimeSecs", "3000");
        call("userNotes/mod_submitSport.l", bob, "currentDistance", "2000", "elapsedTimeSecs", "300");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestResultActivity.class)
                .putExtra(IntentCode.USER_ID, anna.getuId());
        final BestResultActivity best = Robolectric.buildActivity(BestResultActivity.class, intent).setup().get();
        idleUntil(() -> text(best, R.id.best_result_one_result_tv).length() > 0);
        assertEquals("6.00km", text(best, R.id.best_result_one_result_tv));
        assertEquals("00:25:00", text(best, R.id.best_result_two_result_tv));
        assertEquals("15.00公里/小时", text(best, R.id.best_result_three_result_tv));
        assertEquals("00:20:50", text(best, R.id.best_result_four_result_tv));
        // All sessions were submitted moments ago, so their dates are today in yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(best, R.id.best_result_one_tv));
        assertEquals(today, text(best, R.id.best_result_two_tv));
    }
}
