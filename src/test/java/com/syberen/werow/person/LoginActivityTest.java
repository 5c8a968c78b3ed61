package com.syberen.werow.person;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The log-in form's own checks: each bad entry shows its hint and sends nothing. */
public class LoginActivityTest extends JobSupport {

    @Test
    public void localChecksShowTheirHints() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {
                {"", "secret1", login.getString(R.string.register_phone_hint)},
                {"12345", "secret1", login.getString(R.string.register_phone_hint_notice_real)},
                {"13800000001", "", login.getString(R.string.login_password)},
                {"13800000001", "123", login.getString(R.string.register_password_length)},
        };
        for (String[] c : cases) {
            ((android.widget.EditText) login.findViewById(R.id.login_phone_et)).setText(c[0]);
            ((android.widget.EditText) login.findViewById(R.id.login_password_et)).setText(c[1]);
            login.findViewById(R.id.login_submit_bt).performClick();
            assertEquals(c[2], toast());
        }
        assertNull(server.lastRequest("userInfo/mod_login.l"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
