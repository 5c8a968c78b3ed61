package com.syberen.werow.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.syberen.werow.JobSupport;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.UpdateApkResponse;
import com.syberen.werow.constant.Global;
import com.syberen.werow.main.MainActivity;
import com.syberen.werow.tools.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: MainActivity's start asks mod_verupdate.l; a newer version is offered in UpdateHelper's dialog. */
public class UpdateHelperTest extends JobSupport {

    private static final KeyEvent BACK = new KeyEvent(10000, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);

    private boolean replied;

    public void onEventMainThread(NetResponseEvent event) {
        replied |= UpdateApkResponse.class.getName().equals(event.getTag());
    }

    private MainActivity start() throws Exception {
        replied = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> replied);
        return main;
    }

    /** The update dialog shown last (loading and progress dialogs aside), or null. */
    private static AlertDialog updateDialog() {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** The installed versionCode: the manifest sets none, so 0 here. */
    private static int installed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void newerVersionAskedThenDownloadedToTheKeptName() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        server.offerUpdate(installed() + 1, "1.1", false);
        MainActivity main = start();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(FileUtil.getSDPath(main) + "/update", Global.getApkUpdate());
        idleUntil(() -> updateDialog() != null);
        assertEquals("WeRow1.1.apk", apk.getName());
        String url = call("apkVersion/mod_verupdate.l", null).getAsJsonObject("data").get("apkUrl").getAsString();
        try (Scanner served = new Scanner(new URL(url).openStream(), "ISO-8859-1").useDelimiter("\\A")) {
            assertEquals(served.next(), new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));
        }
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void forcedUpdateInstallsItselfSwallowsBackAndCancelEndsTheApp() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        server.offerUpdate(installed() + 1, "2.0", true);
        MainActivity main = start();
        assertFalse(shadowOf(updateDialog()).isCancelable());
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        MainActivity again = start();
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertNull(toast());
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(again.isFinishing());
    }

    @Test
    public void nothingNewerShowsNothing() throws Exception {
        signIn("13800000001", "Anna", "secret1");
        start();
        assertNull(updateDialog());
        server.offerUpdate(installed(), "1.0", true);
        MainActivity main = start();
        assertNull(updateDialog());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(main.getString(com.syberen.werow.R.string.exit_tips), toast());
    }
}
