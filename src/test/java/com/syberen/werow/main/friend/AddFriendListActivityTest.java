/*
 * Tests the screen of waiting friend requests against the server reached through JobSupport's
 * call, signIn and logIn helpers. Each test first seeds requests with direct server calls made as
 * other users, then builds the activity with Robolectric and waits for its list to load. It then
 * taps a row's accept button or the header's clear action, and checks the list, the toast and the
 * server's waiting flag. The first test also opens MainActivity's friend tab beforehand, so it can
 * hold that tab's list and new-request dot and watch both change after the accept. Requests are
 * always sent before the activity is built, so its first load already sees them.
 */
package com.syberen.werow.main.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.main.fragment.FriendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: waiting friend requests; accepting one makes both friends and refreshes the friend tab; clear all asks first. */
public class AddFriendListActivityTest extends JobSupport {

    /**
     * The request ListView carries header or footer views, so its adapter is a
     * HeaderViewListAdapter. Unwrapping it gives counts and row views of the requests alone, with
     * no header entries to skip.
     */
    private static ListAdapter rows(AddFriendListActivity requests) {
        return ((HeaderViewListAdapter) ((ListView) requests.findViewById(R.id.add_friend_lv)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Asks the server whether the user has waiting requests and returns the data field "falg". The
     * tests read "1" as some waiting and "0" as none.
     */
    private String flag(LoginData user) throws Exception {
        return call("userfriend/mod_isApple.l", user).getAsJsonObject("data").get("falg").getAsString();
    }

    @Test
    public void acceptingMakesBothFriendsAndClearsTheMark() throws Exception {
        // Anna is the user whose screens are shown. Bob only acts through direct server calls,
        // here by sending her one request.
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        LoginData bob = logIn("13800000002", "Bob", "secret2");
        call("userfriend/mod_addfriend.l", bob, "fId", anna.getuId());
        // MainActivity is built before the request screen so the friend tab already exists. Its
        // adapter and dot can then be watched while the accept runs on the other screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_friend_ll).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()) != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()).getView();
        ListAdapter friends = ((ListView) tab.findViewById(R.id.friend_lv)).getAdapter();
        View dot = tab.findViewById(R.id.friend_new_dot);
        // The dot is visible because Bob's request is waiting; it is the starting state that the
        // accept has to clear.
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        AddFriendListActivity requests = Robolectric.buildActivity(AddFriendListActivity.class).setup().get();
        ListAdapter rows = rows(requests);
        idleUntil(() -> rows.getCount() == 1);
        // Passing a null convertView inflates a fresh row bound to item 0. Its submit button runs
        // the activity's accept handler for that request.
        View row = rows.getView(0, null, null);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.add_friend_item_name_tv)).getText().toString());
        row.findViewById(R.id.add_friend_item_submit_bt).performClick();

        // All three effects arrive asynchronously, so one wait covers them: the row leaves the
        // list, the friend tab gains one friend and the dot hides.
        idleUntil(() -> rows.getCount() == 0 && friends.getCount() == 1 && dot.getVisibility() == View.GONE);
        assertEquals("已添加为好友", toast());
        assertEquals("0", flag(anna));
        JsonObject bobsFriends = call("userfriend/mod_myfriend.l", bob, "uStart", "1");
        // Confirms the friendship holds both ways: the first page of Bob's friends ("uStart" 1)
        // starts with Anna.
        assertEquals(anna.getuId(), bobsFriends.getAsJsonArray("data").get(0).getAsJsonObject().get("uId").getAsString());
    }

    @Test
    public void clearAsksThenDropsEveryRequest() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        call("userfriend/mod_addfriend.l", logIn("13800000002", "Bob", "secret2"), "fId", anna.getuId());
        call("userfriend/mod_addfriend.l", logIn("13800000003", "Cara", "secret3"), "fId", anna.getuId());
        AddFriendListActivity requests = Robolectric.buildActivity(AddFriendListActivity.class).setup().get();
        ListAdapter rows = rows(requests);
        idleUntil(() -> rows.getCount() == 2);

        // The header's right-hand text is the clear action. A tap only opens a confirmation
        // dialog; nothing is sent yet.
        requests.findViewById(R.id.head_right_tv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(requests.getString(R.string.dialog_clear_content), shadowOf(dialog).getMessage().toString());
        // Cancelling must send nothing. After a short idle the flag is still "1", so both requests
        // remain on the server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertEquals("1", flag(anna));

        requests.findViewById(R.id.head_right_tv).performClick();
        // Confirming clears every request at once, so the two rows go together and the flag drops
        // to "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows.getCount() == 0);
        assertEquals("已清空好友请求", toast());
        assertEquals("0", flag(anna));
    }

    @Test
    public void refusedAcceptAndClearCloseTheLoadingDialog() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        call("userfriend/mod_addfriend.l", logIn("13800000002", "Bob", "secret2"), "fId", anna.getuId());
        AddFriendListActivity requests = Robolectric.buildActivity(AddFriendListActivity.class).setup().get();
        ListAdapter rows = rows(requests);
        idleUntil(() -> rows.getCount() == 1);
        // Clears Anna's requests on the server while the list still shows Bob's row, so the accept
        // below names a request that no longer exists.
        call("userfriend/mod_cleanApple.l", anna); // cleared elsewhere while the list still shows it
        rows.getView(0, null, null).findViewById(R.id.add_friend_item_submit_bt).performClick();
        idleUntil(() -> "该好友请求不存在".equals(toast()));
        // Even when the server refuses, the loading dialog shown during the call has to be
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A token the server rejects makes the clear call fail with a login-expired reply. The
        // check after it requires the loading dialog to close on that path too.
        anna.setuToken("stale");
        Global.saveLoginData(RuntimeEnvironment.getApplication(), anna, "13800000001");
        requests.findViewById(R.id.head_right_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "登录已失效，请重新登录".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
