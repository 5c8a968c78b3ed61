/*
 * Seeds the back end with five friends of Anna plus one unanswered request, then opens the main
 * screen's friend tab. The test waits for the list and the new-request dot, then checks row order
 * and the group letters shown over the rows. Finally it clicks a row, the new-friends entry and
 * the add entry, and checks which screens they start.
 */
package com.syberen.werow.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.main.friend.AddFriendActivity;
import com.syberen.werow.main.friend.AddFriendListActivity;
import com.syberen.werow.main.friend.FriendDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Job 14: the friend tab lists friends grouped by first letter, marks waiting requests and opens its entries. */
public class FriendFragmentTest extends JobSupport {

    @Test
    public void friendTabListsByLetterMarksRequestsAndOpensEntries() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        String[] names = {"zed", "张三", "Bob", "amy", "Al"};
        String amyId = null;
        for (int i = 0; i < names.length; i++) {
            // Phone numbers run from 13800000010 to 13800000014; each friend asks Anna, and Anna
            // accepts with uPass 1.
            LoginData friend = logIn("1380000001" + i, names[i], "secret1");
            call("userfriend/mod_addfriend.l", friend, "fId", anna.getuId());
            call("userfriend/mod_passfriend.l", anna, "ufId", friend.getuId(), "uPass", "1");
            // Keeps the id of amy (index 3), who must be the first row later.
            amyId = i == 3 ? friend.getuId() : amyId;
        }
        // Eve's request is never accepted, so she must not be listed, but the new-request dot must
        // show.
        call("userfriend/mod_addfriend.l", logIn("13800000020", "Eve", "secret1"), "fId", anna.getuId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_friend_ll).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()) != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()).getView();
        ListView list = (ListView) tab.findViewById(R.id.friend_lv);
        ListAdapter rows = list.getAdapter();
        View dot = tab.findViewById(R.id.friend_new_dot);
        // Five rows, not six: only accepted friends are listed.
        idleUntil(() -> rows.getCount() == 5 && dot.getVisibility() == View.VISIBLE);

        // name, group letter shown over the row (null: same group as the row above)
        String[][] expected = {{"amy", "A"}, {"Al", null}, {"Bob", "B"}, {"zed", "Z"}, {"张三", "#"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.friend_item_name_tv)).getText().toString());
            TextView letter = (TextView) row.findViewById(R.id.friend_item_letter_tv);
            // A hidden letter view counts as null, meaning no group header over that row.
            assertEquals(expected[i][1], letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : null);
        }

        // Clicking the first row must open amy's detail, passed by user id.
        rows.getView(0, null, list).findViewById(R.id.friend_item_ll).performClick();
        Intent detail = started(main);
        assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(amyId, detail.getStringExtra(IntentCode.USER_ID));
        tab.findViewById(R.id.friend_new_ll).performClick();
        assertEquals(AddFriendListActivity.class.getName(), started(main).getComponent().getClassName());
        tab.findViewById(R.id.friend_add_ll).performClick();
        assertEquals(AddFriendActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
