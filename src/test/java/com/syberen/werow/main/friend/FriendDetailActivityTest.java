/*
 * Tests the profile screen of another user, opened with a user id extra. The open helper builds
 * the screen and waits until it has either shown the profile or toasted an error, so it serves
 * both known and unknown ids. The first test checks the shown figures, a single add request and
 * the link to best results. The second test sets up every relation the screen can meet and proves
 * that no tap other than the first test's sends a second add request.
 */
package com.syberen.werow.main.friend;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.IntentCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 17: another user's profile, the add button by relation, one add request, the best-results row. */
public class FriendDetailActivityTest extends JobSupport {

    private static final String ADD = "userfriend/mod_addfriend.l";

    /**
     * Waits for a filled name or any toast, whichever comes first. It returns the controller
     * rather than the activity so a caller can tear the screen down before opening the next one.
     */
    private ActivityController<FriendDetailActivity> open(String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class)
                .putExtra(IntentCode.USER_ID, userId);
        ActivityController<FriendDetailActivity> controller = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup();
        FriendDetailActivity detail = controller.get();
        idleUntil(() -> !text(detail, R.id.friend_detail_name_tv).isEmpty() || toast() != null);
        return controller;
    }

    @Test
    public void profileAddOnceAndBestRow() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        LoginData bob = logIn("13800000002", "Bob", "secret2");
        call("userNotes/mod_submitSport.l", bob, "elapsedTimeSecs", "600", "currentDistance", "2500");
        FriendDetailActivity detail = open(bob.getuId()).get();

        // Bob has one session of 2500 m in 600 s, shown as a distance of 2.50 and a time of
        // 00:10:00.
        assertEquals("Bob|1", text(detail, R.id.friend_detail_name_tv));
        assertEquals(detail.getString(R.string.home_row_id, bob.getuId()), text(detail, R.id.friend_detail_id_tv));
        assertEquals("见习桨手", text(detail, R.id.friend_detail_level_tv));
        assertEquals(detail.getString(R.string.friend_detail_distance_hint, "2.50"), text(detail, R.id.friend_detail_distance_tv));
        assertEquals("00:10:00", text(detail, R.id.friend_detail_time_tv));
        TextView button = (TextView) detail.findViewById(R.id.friend_detail_submit_tv);
        assertEquals(detail.getString(R.string.friend_detail_one), button.getText().toString());

        // The tap sends the add request, and the label changes once the reply is handled.
        button.performClick();
        String added = detail.getString(R.string.friend_detail_three);
        idleUntil(() -> added.equals(button.getText().toString()));
        JsonObject waiting = call("userfriend/mod_isApple.l", bob);
        assertEquals("1", waiting.getAsJsonObject("data").get("falg").getAsString());
        // Keeps the recorded add request. The second tap must record no new one, which assertSame
        // checks by identity. The sleep gives a background call real time to reach the server, and
        // idleFor runs what it posts to the main thread.
        Map<String, String> sent = server.lastRequest(ADD);
        button.performClick();
        Thread.sleep(300);
        idleFor(100);
        assertSame(sent, server.lastRequest(ADD));

        // The best-results row opens BestResultActivity for the user being shown.
        detail.findViewById(R.id.friend_detail_best_ll).performClick();
        Intent best = started(detail);
        assertEquals(BestResultActivity.class.getName(), best.getComponent().getClassName());
        assertEquals(bob.getuId(), best.getStringExtra(IntentCode.USER_ID));
    }

    @Test
    public void buttonFollowsTheRelationAndSendsNothingElse() throws Exception {
        // Bob asks Anna and she passes him ("uPass" 1), so they are friends. Anna's own request to
        // Cara stays waiting. Together with Anna herself and an unknown id, these are the four
        // cases below.
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        LoginData bob = logIn("13800000002", "Bob", "secret2");
        LoginData cara = logIn("13800000003", "Cara", "secret3");
        call(ADD, bob, "fId", anna.getuId());
        call("userfriend/mod_passfriend.l", anna, "ufId", bob.getuId(), "uPass", "1");
        call(ADD, anna, "fId", cara.getuId());
        // Anna's request to Cara is the last add request the server saw. Nothing in the loop may
        // record a newer one.
        Map<String, String> sent = server.lastRequest(ADD);
        String wait = RuntimeEnvironment.getApplication().getString(R.string.friend_detail_wait);
        // user id, button shown, its label, the toast after a tap
        String[][] cases = {
                {anna.getuId(), "false", null, null},
                {bob.getuId(), "true", "已添加", null},
                {cara.getuId(), "true", "等待验证", wait},
                {"99999", "false", null, "用户不存在"},
        };
        for (String[] c : cases) {
            ActivityController<FriendDetailActivity> controller = open(c[0]);
            TextView button = (TextView) controller.get().findViewById(R.id.friend_detail_submit_tv);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), button.getVisibility() == View.VISIBLE);
            if (c[2] != null) {
                assertEquals(c[2], button.getText().toString());
                button.performClick();
            }
            assertEquals(c[0], c[3], toast());
            // Each screen is torn down and toasts are reset, so the next case's toast check starts
            // from no toast at all.
            controller.pause().stop().destroy();
            ShadowToast.reset();
        }
        Thread.sleep(300);
        assertSame(sent, server.lastRequest(ADD));
    }
}
