package com.syberen.werow.person;

import android.content.Intent;
import android.webkit.WebView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the register page opens the agreement, which shows the title and text mod_sysabout returns. */
public class AgreementWebViewActivityTest extends JobSupport {

    @Test
    public void showsAgreementFromServer() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_agreement_ll).performClick();
        Intent intent = started(register);
        assertEquals(AgreementWebViewActivity.class.getName(), intent.getComponent().getClassName());

        AgreementWebViewActivity agreement = Robolectric.buildActivity(AgreementWebViewActivity.class, intent).setup().get();
        idleUntil(() -> "用户注册协议".equals(text(agreement, R.id.head_title_tv)));
        WebView web = (WebView) agreement.findViewById(R.id.agreement_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎加入划船俱乐部"));
    }
}
