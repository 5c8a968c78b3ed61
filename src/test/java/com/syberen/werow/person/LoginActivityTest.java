package com.syberen.werow.person;

import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: log in by phone or WeChat; the form's own checks; the server's refusals. */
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

    private LoginActivity submit(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_submit_bt).performClick();
        return login;
    }

    @Test
    public void registeredUserIsKeptAndMainOpens() throws Exception {
        server.register("13800000001", "Anna", "secret1");
        LoginActivity login = submit("13800000001", "secret1");
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(server.lastRequest("userInfo/mod_login.l").get("uName"), Global.getUserPhone());
        // the kept token is the one the server issued: a SECRET call with it is accepted
        assertEquals("101", call("userInfoNew/mod_currentInfo.l", null, "uId", Global.getUserId(),
                "uToken", Global.getUserToken()).get("msgCode").getAsString());
        assertEquals("Anna", Global.getUserNickName());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        server.register("13800000001", "Anna", "secret1");
        String[][] cases = {{"13800000002", "secret1", "该手机号未注册"}, {"13800000001", "wrong12", "密码错误"}};
        for (String[] c : cases) {
            LoginActivity login = submit(c[0], c[1]);
            idleUntil(() -> c[2].equals(toast()));
            assertNull(shadowOf(login).peekNextStartedActivity());
        }
        assertEquals("", Global.getUserToken());
    }

    @Test
    public void weChatSignInMakesThatUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weixin_iv).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("wx-standin-0001", server.lastRequest("userInfo/mod_wxlogin.l").get("wId"));
        assertEquals("微信用户", Global.getUserNickName());
        String id = Global.getUserId();
        // a second sign-in finds the same user
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weixin_iv).performClick();
        started(login);
        assertEquals(id, Global.getUserId());
    }
}
