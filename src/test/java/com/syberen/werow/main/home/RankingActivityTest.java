/*
 * Tests the ranking screen against sessions submitted before it opens. The screen shows the user's
 * own rank on top and a list paged by 10. Scrolling to the end loads the next page, and a short
 * page ends the paging. Each tab reloads from page 1. A page that arrives late after a tab switch
 * must not be mixed into the new list. A pull from the top refreshes the list. Helpers count list
 * rows without the header and footer, read a drawn row, drive the end-of-list scroll and submit
 * sessions.
 */
package com.syberen.werow.main.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 11: day, week and month lists with the user's own rank on top, paged by 10, pulled to refresh. */
public class RankingActivityTest extends JobSupport {

    @Test
    public void listsOwnRankPagesByTenAndRefreshes() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        // Anna rows 3200 m, and the twelve others row 500 to 6000 m in steps of 500. Six of them
        // (3500 to 6000) beat her, so she ranks 7th. The 13 rows make a page of 10 and a page of
        // 3.
        row(anna, 3200);
        for (int i = 1; i <= 12; i++) {
            row(logIn("139000000" + (10 + i), "U" + i, "secret"), 500 * i);
        }
        final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.ranking_lv);
        idleUntil(() -> rows(list) == 10);
        assertEquals("Anna | 7", text(ranking, R.id.ranking_name_tv));
        assertEquals("3.20", text(ranking, R.id.ranking_distance_tv));
        // Position 0 of the adapter is the header line, so position 1 holds rank 1: U12 with 6000
        // m.
        assertEquals("1 U12 6.00km", shownRow(list, 1));
        assertEquals("7 Anna 3.20km", shownRow(list, 7));

        // the end of the list loads page 2; its 3 rows end the paging
        scrollToEnd(ranking, list);
        idleUntil(() -> rows(list) == 13);
        assertEquals("2", server.lastRequest("rowDay/mod_rank.l").get("currentPage"));
        // The page of 3 is shorter than 10, so the footer goes away and a further scroll to the
        // end records no new request.
        assertEquals(0, list.getFooterViewsCount());
        Map<String, String> last = server.lastRequest("rowDay/mod_rank.l");
        scrollToEnd(ranking, list);
        assertSame(last, server.lastRequest("rowDay/mod_rank.l"));

        // Each entry pairs a tab with the rankType it must request. Every switch asks for page 1
        // again, refills 10 rows and turns that tab yellow.
        Object[][] tabs = {{R.id.ranking_week_tv, "4"}, {R.id.ranking_month_tv, "3"}, {R.id.ranking_day_tv, "1"}};
        for (Object[] tab : tabs) {
            TextView tv = (TextView) ranking.findViewById((Integer) tab[0]);
            tv.performClick();
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(tab[1], server.lastRequest("rowDay/mod_rank.l").get("rankType"));
            assertEquals("1", server.lastRequest("rowDay/mod_rank.l").get("currentPage"));
            assertEquals(10, rows(list));
            assertEquals("Anna | 7", text(ranking, R.id.ranking_name_tv));
            assertEquals(ranking.getResources().getColor(R.color.rank_yellow), tv.getCurrentTextColor());
        }

        // a tab switch while page 2 is on its way: that late page is not taken for the new tab's page 1
        scrollToEnd(ranking, list);
        awaitReply();
        ranking.findViewById(R.id.ranking_week_tv).performClick();
        idleUntil(() -> "4".equals(server.lastRequest("rowDay/mod_rank.l").get("rankType")) && rows(list) == 10);
        Thread.sleep(300);
        idleFor(100);
        assertEquals(10, rows(list));

        // a newcomer rows furthest; pulling the list down shows him on top and Anna one place lower
        row(logIn("13900000099", "Zed", "secret"), 9000);
        list.setSelection(0);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        // A touch down at y 10, moves to 60 and 400, then up at 400 makes one long downward pull
        // on the refresh view.
        float[] ys = {10, 60, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            ranking.findViewById(R.id.list_pull_refresh_view).dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
        ranking.findViewById(R.id.list_pull_refresh_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        idleUntil(() -> text(ranking, R.id.ranking_name_tv).equals("Anna | 8"));
        assertEquals("1 Zed 9.00km", shownRow(list, 1));
        assertEquals(10, rows(list));
    }

    /**
     * Counts only the data rows: the adapter's count minus header and footer views, so paging
     * checks ignore the loading footer.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Number, name and distance of a row as the adapter draws it (position 0 is the header line). */
    private static String shownRow(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.ranking_item_number_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.ranking_item_name_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.ranking_item_distance_tv)).getText();
    }

    /**
     * Moves the selection to the last item, then reports an idle scroll state straight to the
     * activity's listener, which is where the test expects it to check for the end of the list.
     */
    private static void scrollToEnd(RankingActivity ranking, ListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        ranking.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Time is metres / 5 seconds, so every user rows at 5 m/s and ranks differ by distance alone;
     * 3200 m becomes 640 s.
     */
    private void row(LoginData user, int meters) throws Exception {
        call("userNotes/mod_submitSport.l", user, "elapsedTimeSecs", "" + meters / 5, "currentDistance", "" + meters);
    }
}
