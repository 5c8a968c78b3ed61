/*
 * Checks the main screen's center tab against sessions stored on the test back end. After two
 * sessions for Anna and one for Bob, the tab must show Anna's name, id, level text and progress
 * bar, and each of its three rows must start its own screen.
 */
package com.syberen.werow.main.fragment;

import android.view.View;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.main.center.AboutUsActivity;
import com.syberen.werow.main.center.PersonDoActivity;
import com.syberen.werow.main.center.PersonInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: the center tab shows name, id and the level that the back end computes; its rows open their screens. */
public class CenterFragmentTest extends JobSupport {

    @Test
    public void showsNameIdAndLevelAndOpensItsRows() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        call("userNotes/mod_submitSport.l", anna, "currentDistance", "7000", "elapsedTimeSecs", "1800");
        call("userNotes/mod_submitSport.l", anna, "currentDistance", "5500", "elapsedTimeSecs", "1500");
        // Bob's long session belongs to another user and must not change Anna's figures.
        call("userNotes/mod_submitSport.l", logIn("13800000002", "Bob", "secret2"), "currentDistance", "60000", "elapsedTimeSecs", "9000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_center_ll).performClick();
        idleUntil(() -> main.findViewById(R.id.center_level_tv) != null && main.findViewById(R.id.center_level_tv).isShown());
        assertEquals("Anna", text(main, R.id.center_name_tv));
        assertEquals(main.getString(R.string.home_row_id, anna.getuId()), text(main, R.id.center_id_tv));
        // Anna rowed 7000 + 5500 m = 12.5 km, and 37.50 km still to go puts the next level at 50
        // km.
        assertEquals("当前等级：初级桨手，还差37.50公里升级", text(main, R.id.center_level_tv));
        View track = main.findViewById(R.id.center_two_tv);
        assertTrue(track.getWidth() > 0);
        // The bar's share of 0.0625 equals 2.5 / 40, which fits progress counted from 10 km within
        // a level that runs from 10 to 50 km.
        assertEquals((int) (track.getWidth() * 0.0625), main.findViewById(R.id.center_one_tv).getLayoutParams().width);

        Object[][] rows = {{R.id.center_info_ll, PersonInfoActivity.class}, {R.id.center_do_ll, PersonDoActivity.class},
                {R.id.center_us_ll, AboutUsActivity.class}};
        // Each row click must start the activity paired with it in the table.
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), started(main).getComponent().getClassName());
        }
    }
}
