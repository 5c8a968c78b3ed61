/*
 * Tests the password-change screen against the test back end. A helper fills the old, new and
 * repeated password fields and clicks submit. The success test expects the log-in screen to start,
 * the token to be cleared and the server to accept the new password. The refusal test covers
 * mismatched new passwords, stopped before any request; a wrong old password; and a token made
 * stale by a second log-in.
 */
package com.syberen.werow.main.center;

import android.content.Intent;
import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.constant.Global;
import com.syberen.werow.person.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the signed-in user changes the password and is sent to the log-in page; refusals show their messages. */
public class ResetPasswordActivityTest extends JobSupport {

    /**
     * Builds a fresh screen for every call and returns it right after the click; replies that come
     * later must be awaited by the caller.
     */
    private static ResetPasswordActivity submit(String old, String password, String again) {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_et)).setText(old);
        ((EditText) reset.findViewById(R.id.reset_password_new_et)).setText(password);
        ((EditText) reset.findViewById(R.id.reset_password_new_again_et)).setText(again);
        reset.findViewById(R.id.reset_submit_bt).performClick();
        return reset;
    }

    @Test
    public void changedPasswordOpensLoginPage() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        ResetPasswordActivity reset = submit("secret1", "newpass1", "newpass1");
        Intent intent = started(reset);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // An empty kept token shows the screen signed the user out after the change.
        assertEquals("", Global.getUserToken());
        // The test expects reply code 101 when logging in with the new password.
        assertEquals("101", call("userInfo/mod_login.l", null, "uName", "13800000001", "uPwd", "newpass1")
                .get("msgCode").getAsString());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        ResetPasswordActivity reset = submit("secret1", "newpass1", "newpass2");
        assertEquals(reset.getString(R.string.register_two_password), toast());
        // No update request reached the server: the mismatch is caught on the device.
        assertNull(server.lastRequest("userInfoNew/mod_updatePwd.l"));

        reset = submit("wrong12", "newpass1", "newpass1");
        idleUntil(() -> "原密码错误".equals(toast()));
        // logging in elsewhere makes the kept token stale: a SECRET call shows the server's message
        call("userInfo/mod_login.l", null, "uName", "13800000001", "uPwd", "secret1");
        submit("secret1", "newpass1", "newpass1");
        idleUntil(() -> "登录已失效，请重新登录".equals(toast()));
        assertNull(shadowOf(reset).peekNextStartedActivity());
    }
}
