/*
 * Tests the notice tab's web view. A helper signs Anna in, uploads a head so that the server holds
 * a head URL, opens the tab and keeps the web view. The tests check the club page URL built from
 * id, name and head, and that only the first finished page after the load clears history. They
 * check that a long-pressed image is saved with the same bytes, that events arriving before the
 * fragment has a view still load the page once it is attached, and that the page's file chooser
 * gets the picked file or null.
 */
package com.syberen.werow.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the notice tab fetches personInfo, then its web view opens the club page as that user. */
public class NoticeFragmentTest extends JobSupport {

    /**
     * These bytes are uploaded as the head and later expected back, byte for byte, from the saved
     * image and from the picked file.
     */
    private static final byte[] HEAD = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private MainActivity main;
    private WebView web;
    private String head;
    private LoginData user;

    private void openNoticeTab() throws Exception {
        user = signIn("13800000001", "Anna Lee", "secret1");
        // The head is sent Base64 encoded, and the server's reply then gives the URL used in the
        // expected page address.
        call("userInfo/mod_updatetop.l", user, "uIco", Base64.getEncoder().encodeToString(HEAD));
        head = call("userInfoNew/mod_currentInfo.l", user).getAsJsonObject("data").get("uIco").getAsString();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_notice_ll).performClick();
        // The tab counts as current once modelName holds the fragment's class name; the 1.1 s idle
        // then lets pending work run before the web view is read.
        idleUntil(() -> NoticeFragment.class.getName().equals(main.modelName));
        idleFor(1100);
        web = (WebView) main.findViewById(R.id.notice_fragment_web);
    }

    @Test
    public void clubPageOpensAsTheUserAndItsLongPressedImageIsSaved() throws Exception {
        openNoticeTab();
        // The space in the name is form-encoded as +, and the head URL is URL-encoded as UTF-8.
        assertEquals("http://www.club.example/bbs/tBbsUser/clubLogin.l?user_id=" + user.getuId()
                + "&mask_name=Anna+Lee&icon=" + URLEncoder.encode(head, "UTF-8"), shadowOf(web).getLastLoadedUrl());

        // the first finished page after the load clears the history, later ones keep it
        for (int expected : new int[]{0, 2}) {
            shadowOf(web).pushEntryToHistory("http://www.club.example/a");
            shadowOf(web).pushEntryToHistory("http://www.club.example/b");
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.club.example/b");
            // Two entries were pushed each round: the first finish clears them to 0, while the
            // second finish keeps both.
            assertEquals(expected, web.copyBackForwardList().getSize());
        }

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, head));
        // WebView hands long presses to its engine, which Robolectric lacks: the listener gets it directly
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        idleUntil(() -> toast() != null && toast().startsWith("图片已保存至"));
        // The toast carries the saved file's path after the prefix, and that file must hold the
        // head's bytes.
        assertArrayEquals(HEAD, Files.readAllBytes(new File(toast().substring("图片已保存至".length())).toPath()));
    }

    @Test
    public void clubPageAskedForBeforeTheViewIsThereLoadsWithIt() {
        NoticeFragment notice = new NoticeFragment();
        // Both events arrive before the fragment has a view; the URL they carry must still be
        // loaded, unchanged, once the view exists.
        notice.onEventMainThread(new NoticeEvent("TAG_NOTICE_FLASH", "10001", "Anna", "head"));
        notice.onEventMainThread(new NoticeEvent("web_view_refresh"));
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, notice).commitNow();
        assertEquals("http://www.club.example/bbs/tBbsUser/clubLogin.l?user_id=10001&mask_name=Anna&icon=head",
                shadowOf((WebView) notice.getView().findViewById(R.id.notice_fragment_web)).getLastLoadedUrl());
    }

    @Test
    public void pageFilePickGetsThePickedFileOrNull() throws Exception {
        openNoticeTab();
        List<Uri[]> picked = new ArrayList<>();
        Uri doc = Uri.parse("content://media/external/images/7");
        shadowOf(main.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(HEAD));
        // One OK pick and one cancelled pick, each answering its own chooser call.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null);
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            // The chooser must start a GET_CONTENT pick with request code 1.
            assertEquals(1, pick.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(main).receiveResult(pick.intent, result, new Intent().setData(doc));
        }
        assertEquals(2, picked.size());
        // The OK result gives a URI whose path is a readable file holding the bytes registered for
        // the content URI.
        assertArrayEquals(HEAD, Files.readAllBytes(new File(picked.get(0)[0].getPath()).toPath()));
        // A cancelled pick hands null to the callback, not an empty array.
        assertNull(picked.get(1));
    }
}
