/*
 * Controls the splash screen's 3 s delay through the main looper clock. Without a kept token, the
 * next screen is the log-in page. After signIn, it is the main page. While the app reports another
 * current activity, no screen is opened.
 */
package com.syberen.werow.main;

import android.content.Intent;

import com.syberen.werow.JobSupport;
import com.syberen.werow.person.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash waits 3 s, then opens the log-in page without a kept token and the main page with one. */
public class PageLoadingActivityTest extends JobSupport {

    @Test
    public void withoutTokenOpensLoginAfterThreeSeconds() {
        PageLoadingActivity splash = Robolectric.buildActivity(PageLoadingActivity.class).setup().get();
        // 2900 ms is still short of the delay, and the next 200 ms take the total to 3100 ms, past
        // 3000.
        idleFor(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void withTokenOpensMain() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        PageLoadingActivity splash = Robolectric.buildActivity(PageLoadingActivity.class).setup().get();
        idleFor(3100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftSplashOpensNothingUntilItIsBack() {
        ActivityController<PageLoadingActivity> controller = Robolectric.buildActivity(PageLoadingActivity.class).setup().pause();
        PageLoadingActivity splash = controller.get();
        // Pausing and naming another current activity makes the screen look as if it was left. The
        // 3.1 s then pass with nothing started.
        com.syberen.werow.BaseApplication.currentActivity = "elsewhere";
        idleFor(3100);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        controller.resume();
        // After resume, another 3.1 s is enough for the log-in page to appear, so the start is not
        // lost for good while the screen was away.
        idleFor(3100);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
