/*
 * Opens the center tab on main, then changes the nickname on its own screen. The saved name must
 * reach the back end, Global, and the name labels in both main's center and home views. A blank
 * field must give a hint and send nothing.
 */
package com.syberen.werow.main.center;

import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 20: the title's right button saves the nickname with the back end and in Global; center and home show it. */
public class NicknameActivityTest extends JobSupport {

    @Test
    public void rightButtonSavesTheNameThatCenterAndHomeShowBlankGivesHint() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_center_ll).performClick();
        // findViewById stays null until the center fragment is attached, so that check comes
        // first. Both labels must show the kept name before the edit starts.
        idleUntil(() -> main.findViewById(R.id.center_name_tv) != null && "Anna".equals(text(main, R.id.center_name_tv))
                && "Anna".equals(text(main, R.id.home_name_tv)));
        final NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class).setup().get();
        EditText field = (EditText) nickname.findViewById(R.id.nickname_et);
        assertEquals("Anna", field.getText().toString());

        // A field of spaces only counts as blank. The hint toast appears without any request, and
        // the screen stays open.
        field.setText("   ");
        nickname.findViewById(R.id.head_right_tv).performClick();
        assertEquals(nickname.getString(R.string.register_nickname_input), toast());
        assertNull(server.lastRequest("userInfoNew/mod_updateInfo.l"));
        assertFalse(nickname.isFinishing());

        // Surrounding spaces are trimmed: the padded input is saved and shown without them
        // everywhere.
        field.setText(" Bella ");
        nickname.findViewById(R.id.head_right_tv).performClick();
        idleUntil(nickname::isFinishing);
        assertEquals("Bella", Global.getUserNickName());
        // Reads the profile straight from the back end with the kept credentials, so this checks
        // the stored value rather than the app's copy.
        assertEquals("Bella", call("userInfoNew/mod_currentInfo.l", anna).getAsJsonObject("data").get("uMaskName").getAsString());
        assertEquals("Bella", text(main, R.id.center_name_tv));
        assertEquals("Bella", text(main, R.id.home_name_tv));
    }
}
