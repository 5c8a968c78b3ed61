package com.syberen.werow.person;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 7: a code by SMS resets the password, the log-in page opens with the phone and the new password logs in. */
public class ForgetPasswordActivityTest extends JobSupport {

    private static void set(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static ForgetPasswordActivity fill(String code) {
        return fill(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get(), code);
    }

    private static ForgetPasswordActivity fill(ForgetPasswordActivity forget, String code) {
        set(forget, R.id.forget_phone_et, "13800000001");
        set(forget, R.id.forget_code_et, code);
        set(forget, R.id.forget_password_et, "newpass1");
        set(forget, R.id.forget_password_again_et, "newpass1");
        return forget;
    }

    @Test
    public void resetPasswordLogsIn() throws Exception {
        server.register("13800000001", "Anna", "secret1");
        ActivityController<LoginActivity> opener = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = opener.get();
        login.findViewById(R.id.login_forget_tv).performClick();
        ForgetPasswordActivity forget = fill(Robolectric.buildActivity(ForgetPasswordActivity.class, started(login)).setup().get(), "");
        opener.pause().stop();
        forget.findViewById(R.id.forget_code_sms_send_tv).performClick();
        idleUntil(() -> text(forget, R.id.forget_code_sms_send_tv).endsWith("秒后重新获取"));
        set(forget, R.id.forget_code_et, server.smsCode("13800000001"));
        forget.findViewById(R.id.forget_submit_bt).performClick();
        Intent intent = started(forget);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(forget.isFinishing());

        // singleTask: the start brings back the log-in page that opened the forgot screen, not a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, login.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        opener.newIntent(intent).restart().start().resume();
        assertEquals("13800000001", text(login, R.id.login_phone_et));
        set(login, R.id.login_password_et, "newpass1");
        login.findViewById(R.id.login_submit_bt).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void emptyCodeShowsHint() {
        ForgetPasswordActivity forget = fill("");
        forget.findViewById(R.id.forget_submit_bt).performClick();
        assertEquals(forget.getString(R.string.register_code_hint_notice), toast());
        assertNull(server.lastRequest("userInfoNew/mod_resetPhonePwd.l"));
    }
}
