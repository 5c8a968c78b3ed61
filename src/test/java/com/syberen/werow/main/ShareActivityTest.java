/*
 * Clicks each of the six share rows. Each must start an intent that carries the app's title and
 * text, with the link appended after a space, and must toast one of two texts. Once Robolectric is
 * told to check activities, no app is found for the share, which gives the other toast.
 */
package com.syberen.werow.main;

import android.content.Intent;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: each platform row shares the app's title, text and link and toasts the outcome. */
public class ShareActivityTest extends JobSupport {

    @Test
    public void eachPlatformRowSharesTheAppTextAndToastsTheOutcome() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        int[] rows = {R.id.share_wx_ll, R.id.share_pyq_ll, R.id.share_sina_ll, R.id.share_qq_ll,
                R.id.share_qzone_ll, R.id.share_sms_ll};
        for (int i = 0; i < rows.length; i++) {
            share.findViewById(rows[i]).performClick();
            idleFor(0);
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(share.getString(R.string.share_app_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(share.getString(R.string.share_app_content) + " " + share.getString(R.string.share_app_url),
                    sent.getStringExtra(Intent.EXTRA_TEXT));
            // Toasts are never reset in the loop, so the count grows by one per row: it is 6 after
            // the last row.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("分享成功啦", toast());
        }
        // nothing on the device takes the share
        shadowOf(share.getApplication()).checkActivities(true);
        share.findViewById(R.id.share_qq_ll).performClick();
        idleFor(0);
        assertEquals("分享失败啦", toast());

        // The activity named after the Weibo share only has to survive setup without finishing.
        assertFalse(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }
}
