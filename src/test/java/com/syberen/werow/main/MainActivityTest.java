/*
 * Drives the main screen through its tab bar and back key using a signed-in user. It then checks
 * that every screen reachable from the tabs toasts the same error text. This is done once for a
 * refused reply and once for a back end that no longer answers. shown and icon read state from the
 * fragment manager and from drawable shadows. back sends key events whose times the test sets
 * itself.
 */
package com.syberen.werow.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.Global;
import com.syberen.werow.constant.IntentCode;
import com.syberen.werow.main.center.MyCodeActivity;
import com.syberen.werow.main.center.NicknameActivity;
import com.syberen.werow.main.center.PersonInfoActivity;
import com.syberen.werow.main.friend.BestResultActivity;
import com.syberen.werow.main.home.RankingActivity;
import com.syberen.werow.main.fragment.CenterFragment;
import com.syberen.werow.main.fragment.FriendFragment;
import com.syberen.werow.main.fragment.HomeFragment;
import com.syberen.werow.main.fragment.NoticeFragment;
import com.syberen.werow.main.ship.ShipActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the tab bar swaps fragments and icons, the row tab opens the row screen, and the back key; then the
 * error paths of the screens that the tabs lead to (jobs 10-12, 18-21).
 */
public class MainActivityTest extends JobSupport {

    @Test
    public void tabsSwapFragmentsAndIconsRowOpensShipBackReturnsHomeAndTwoBacksExit() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the tab to click, the fragment it must show, the icon view, and that
        // view's selected drawable resource.
        Object[][] tabs = {
                {R.id.main_center_ll, CenterFragment.class, R.id.main_center_iv, R.mipmap.main_service_select},
                {R.id.main_friend_ll, FriendFragment.class, R.id.main_friend_iv, R.mipmap.main_center_select},
                {R.id.main_notice_ll, NoticeFragment.class, R.id.main_notice_iv, R.mipmap.main_charge_select},
                {R.id.main_home_ll, HomeFragment.class, R.id.main_home_iv, R.mipmap.main_near_select},
        };
        for (final Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            idleUntil(() -> shown(main, (Class<?>) tab[1]));
            assertEquals(tab[3], icon(main, (Integer) tab[2]));
            for (Object[] other : tabs) {
                // Every other tab must hide its fragment and show a drawable other than its
                // selected one, so exactly one tab looks active at a time.
                if (other != tab) {
                    assertFalse(shown(main, (Class<?>) other[1]));
                    assertTrue(icon(main, (Integer) other[2]) != (int) (Integer) other[3]);
                }
            }
        }

        main.findViewById(R.id.main_row_ll).performClick();
        assertEquals(ShipActivity.class.getName(), started(main).getComponent().getClassName());
        // The row tab starts a new screen rather than swapping fragments, so the home fragment
        // stays visible.
        assertTrue(shown(main, HomeFragment.class));

        main.findViewById(R.id.main_center_ll).performClick();
        idleUntil(() -> shown(main, CenterFragment.class));
        // Back on a non-home tab returns true and switches to home. The icons follow, with home
        // selected and center unselected.
        assertTrue(back(main, 10000));
        idleUntil(() -> shown(main, HomeFragment.class) && !shown(main, CenterFragment.class));
        assertEquals(R.mipmap.main_near_select, icon(main, R.id.main_home_iv));
        assertEquals(R.mipmap.main_service_un_select, icon(main, R.id.main_center_iv));

        // on home: a press shows the hint, one 2.5 s later only the hint again, one 1.5 s after that ends the app
        long[] downs = {20000, 22500, 24000};
        // The presses are told apart only by the down times given to the KeyEvents; no looper time
        // runs between them. Only the third press, 1500 ms after the second, finishes the
        // activity, and that press shows no toast.
        for (int i = 0; i < downs.length; i++) {
            ShadowToast.reset();
            back(main, downs[i]);
            boolean last = i == downs.length - 1;
            assertEquals(last, main.isFinishing());
            assertEquals(last ? null : main.getString(R.string.exit_tips), toast());
        }
    }

    @Test
    public void refusedReplyShowsItsMessageOnEachScreen() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        // The expected text is whatever msg the back end returns for the kept credentials after a
        // second log-in made straight to it, so the text is not written into the test.
        call("userInfo/mod_login.l", null, "uName", "13800000001", "uPwd", "secret1");
        eachScreenShows(call("userInfoNew/mod_index.l", anna).get("msg").getAsString());
    }

    @Test
    public void noReplyShowsTheNetworkErrorOnEachScreen() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        // the stand-in goes away; the next test's start() binds a new one
        for (HttpServer stopped : (HttpServer[]) System.getProperties().remove(BackendServer.class.getName())) {
            stopped.stop(0);
        }
        eachScreenShows(RuntimeEnvironment.getApplication().getString(R.string.net_error));
    }

    /** Home, center, ranking, best results, person info, QR code (no extras) and nickname save each toast msg. */
    private static void eachScreenShows(String msg) throws Exception {
        // Opening main triggers the home request, whose failure gives the first toast. The center
        // tab gives the second.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        expectToast(msg);
        main.findViewById(R.id.main_center_ll).performClick();
        expectToast(msg);
        Class<?>[] screens = {RankingActivity.class, BestResultActivity.class, PersonInfoActivity.class, MyCodeActivity.class};
        for (Class<?> screen : screens) {
            // Each screen gets the kept user id as USER_ID. No other extras are passed, so the QR
            // code screen has to fetch the profile itself.
            Intent intent = new Intent(main, screen).putExtra(IntentCode.USER_ID, Global.getUserId());
            Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
            expectToast(msg);
        }
        Robolectric.buildActivity(NicknameActivity.class).setup().get().findViewById(R.id.head_right_tv).performClick();
        expectToast(msg);
    }

    private static void expectToast(String msg) throws Exception {
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(msg, toast());
        // Resetting after each match makes the next wait depend on a new toast, not on the one
        // already checked.
        ShadowToast.reset();
    }

    private static boolean shown(MainActivity main, Class<?> type) {
        // Fragments are looked up by a tag equal to their class name. A fragment that is missing
        // or hidden counts as not shown.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return fragment != null && fragment.isVisible();
    }

    private static int icon(MainActivity main, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so tab icons can be
        // compared as resource ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean back(MainActivity main, long downTime) {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }
}
