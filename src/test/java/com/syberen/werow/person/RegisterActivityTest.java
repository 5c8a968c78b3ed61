package com.syberen.werow.person;

import android.widget.CheckBox;
import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.constant.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: a code by SMS, then registering keeps the phone and the log-in page shows it; refusals show their hints. */
public class RegisterActivityTest extends JobSupport {

    private static void fill(RegisterActivity register, boolean agreed, String code, String password, String again) {
        ((EditText) register.findViewById(R.id.register_phone_et)).setText("13800000001");
        ((EditText) register.findViewById(R.id.register_code_et)).setText(code);
        ((EditText) register.findViewById(R.id.register_nickname_et)).setText("Anna");
        ((EditText) register.findViewById(R.id.register_password_et)).setText(password);
        ((EditText) register.findViewById(R.id.register_password_again_et)).setText(again);
        ((CheckBox) register.findViewById(R.id.register_agreement_ck)).setChecked(agreed);
        register.findViewById(R.id.register_submit_bt).performClick();
    }

    @Test
    public void codeThenRegisterKeepsPhoneAndLoginShowsIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone_et)).setText("13800000001");
        register.findViewById(R.id.register_code_sms_send_tv).performClick();
        idleUntil(() -> text(register, R.id.register_code_sms_send_tv).endsWith("秒后重新获取"));
        assertFalse(register.findViewById(R.id.register_code_sms_send_tv).isClickable());
        idleFor(120000);
        assertEquals(register.getString(R.string.register_code), text(register, R.id.register_code_sms_send_tv));

        fill(register, true, server.smsCode("13800000001"), "secret1", "secret1");
        idleUntil(register::isFinishing);
        assertEquals("13800000001", Global.getUserPhone());
        assertEquals("13800000001", text(login, R.id.login_phone_et));
        assertEquals("Anna", server.lastRequest("userInfoNew/mod_smsregister.l").get("uMaskName"));
    }

    @Test
    public void refusalsShowTheirHints() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[][] cases = {
                {"false", "secret1", "secret1", register.getString(R.string.register_agreement_name_hint)},
                {"true", "secret1", "secret2", register.getString(R.string.register_two_password)},
        };
        for (String[] c : cases) {
            fill(register, Boolean.parseBoolean(c[0]), "123456", c[1], c[2]);
            assertEquals(c[3], toast());
        }
        assertNull(server.lastRequest("userInfoNew/mod_smsregister.l"));
        // no code was sent to this phone, so any code is wrong
        fill(register, true, "123456", "secret1", "secret1");
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        assertTrue(Global.getUserPhone().isEmpty());
    }
}
