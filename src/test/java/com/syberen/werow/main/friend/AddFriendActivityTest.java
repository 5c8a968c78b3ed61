/*
 * Tests the add-friend flow. The search field starts a paged result list, the list pages by scroll
 * and refresh against the test back end, and a result row opens the user's detail. Other tests
 * cover a blank search, the scanner screen's results by result code and text, and
 * ScanImageActivity decoding a QR picture from a picked file. The search list is driven by calling
 * its scroll and refresh callbacks directly, and server.lastRequest shows which page was asked
 * for.
 */
package com.syberen.werow.main.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ciciwl.zxinglibrary.ZXingBitmapUtil;
import com.ciciwl.zxinglibrary.scancode.MipcaActivityCapture;
import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.main.center.MyCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: search text → paged results → a user's detail; the scanner's and the picked picture's results. */
public class AddFriendActivityTest extends JobSupport {

    private static final String SEARCH = "userInfo/mod_alluserinfo.l";

    @Test
    public void searchOpensPagedResultsAndTheTappedUser() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        for (int i = 1; i <= 12; i++) {
            // Twelve users, Rower1 to Rower12, with numbers 13900000011 to 13900000022: more than
            // one page of 10.
            server.register("139000000" + (10 + i), "Rower" + i, "secret1");
        }
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText field = (EditText) add.findViewById(R.id.friend_add_search_et);
        // The spaces around the text must be trimmed before the key is passed on.
        field.setText(" Rower ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = started(add);
        assertEquals("Rower", search.getStringExtra("u_name_key"));

        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, search).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.search_friend_lv);
        // The list has a header view, so the rows are read from the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        idleUntil(() -> rows.getCount() == 10);
        // Reporting the last row as visible, followed by an idle scroll state, is what asks for
        // the next page.
        list.onScroll(listView, 0, listView.getCount(), listView.getCount());
        list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 brings the two users left over: 10 + 2 = 12.
        idleUntil(() -> rows.getCount() == 12);
        Map<String, String> second = server.lastRequest(SEARCH);
        assertEquals("2", second.get("currentPage"));
        assertEquals("10", second.get("pageSize"));
        // the short page ended the paging: scrolling to the end again asks for nothing
        list.onScroll(listView, 0, listView.getCount(), listView.getCount());
        list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The pause gives any request time to reach the server; getting back the same map object
        // shows that none was made.
        Thread.sleep(300);
        assertSame(second, server.lastRequest(SEARCH));

        View row = rows.getView(11, null, listView);
        assertEquals("Rower12", ((TextView) row.findViewById(R.id.search_list_item_name_tv)).getText().toString());
        String shownId = ((TextView) row.findViewById(R.id.search_list_item_id_tv)).getText().toString();
        row.findViewById(R.id.search_list_item_ll).performClick();
        Intent detail = started(list);
        assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row shows the id formatted by home_row_id, while the detail intent carries the bare
        // id.
        assertEquals(shownId, list.getString(R.string.home_row_id, detail.getStringExtra(IntentCode.USER_ID)));

        // a refresh while page 2 is on its way: that late page is not taken for the new page 1
        list.onHeaderRefresh(null);
        // The refresh reloads page 1, bringing the list back to 10 rows.
        idleUntil(() -> rows.getCount() == 10);
        list.onScroll(listView, 0, listView.getCount(), listView.getCount());
        list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 has been asked for when the second refresh starts page 1 again.
        awaitReply();
        list.onHeaderRefresh(null);
        idleUntil(() -> "1".equals(server.lastRequest(SEARCH).get("currentPage")) && rows.getCount() == 10);
        // The sleep and idle give the late page 2 reply its chance to land; the list must still
        // hold only page 1, starting with Rower1.
        Thread.sleep(300);
        idleFor(100);
        assertEquals(10, rows.getCount());
        assertEquals("Rower1", ((TextView) rows.getView(0, null, listView).findViewById(R.id.search_list_item_name_tv)).getText().toString());
    }

    @Test
    public void blankSearchShowsTheHint() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText field = (EditText) add.findViewById(R.id.friend_add_search_et);
        // A field holding only spaces counts as blank, giving a hint toast and no started screen.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(add.getString(R.string.friend_add_search_hint), toast());
        assertNull(shadowOf(add).peekNextStartedActivity());
    }

    @Test
    public void scannerResultsOpenTheirScreens() throws Exception {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.friend_add_code_ll).performClick();
        Intent scan = started(add);
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // result code, scanned text, screen opened (null: the invalid-code toast instead)
        Object[][] cases = {
                {Activity.RESULT_OK, "WeRow://10002", FriendDetailActivity.class},
                {Activity.RESULT_OK, "http://example.com/10002", null},
                {10030, null, MyCodeActivity.class},
                {10040, null, ScanImageActivity.class},
        };
        // The toast is reset for each case so that a toast from an earlier case is not read.
        for (Object[] c : cases) {
            ShadowToast.reset();
            // The scan intent is answered with each result code and a result extra, which may be
            // null.
            shadowOf(add).receiveResult(scan, (Integer) c[0], new Intent().putExtra("result", (String) c[1]));
            Intent next = shadowOf(add).getNextStartedActivity();
            if (c[2] == null) {
                assertNull(next);
                assertEquals("无效的二维码", toast());
            } else {
                assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
                assertNull(toast());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsDecodedLikeAScan() throws Exception {
        // Each pair is the text to encode and the user id the detail must get; null marks text
        // that is not a WeRow link.
        String[][] cases = {{"WeRow://10005", "10005"}, {"hello", null}};
        for (String[] c : cases) {
            ShadowToast.reset();
            ScanImageActivity scan = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
            // The screen asks for a picture as soon as it is set up.
            Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File picture = new File(scan.getCacheDir(), "qr.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                ZXingBitmapUtil.createQRCode(c[0], 300).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Clearing the pick intent means the next started activity read below is only what the
            // result causes.
            shadowOf(scan).clearNextStartedActivities();
            shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (c[1] == null) {
                assertNull(next);
                assertEquals("无效的二维码", toast());
            } else {
                assertEquals(FriendDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(c[1], next.getStringExtra(IntentCode.USER_ID));
            }
            // The screen finishes in both cases, whether the code was valid or not.
            assertEquals(true, scan.isFinishing());
        }
    }
}
