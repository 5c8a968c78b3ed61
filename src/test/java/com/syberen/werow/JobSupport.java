/*
 * Gives the job tests one shared base. Before every test it starts and resets the back end, clears
 * the app's static state, and drops singletons that an earlier test may have built. The sign-in
 * helpers go through call, which posts JSON the way the app does. signIn also stores the reply in
 * Global, so screens built afterwards see a signed-in user. The waiting helpers turn the main
 * looper by hand, because replies arrive on other threads and queue there.
 */
package com.syberen.werow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.constant.Global;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the back-end stand-in, fresh app statics per test, a user signed in as the
 * app keeps one, direct calls to the stand-in for other users' data, and waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    /**
     * Set anew in freshState before each test, so subclasses may use it in any test method, for
     * example to read lastRequest.
     */
    protected BackendServer server;

    @Before
    public void freshState() throws Exception {
        // reset comes right after start, so users and requests recorded by an earlier test are
        // gone before this one registers anybody.
        server = BackendServer.start();
        server.reset();
        BaseApplication.currentActivity = "";
        BaseApplication.currentFragment = "";
        BaseApplication.isForced = null;
        // Clearing EventBus's defaultInstance makes the next getDefault build a new bus, so
        // subscribers from activities of earlier tests no longer receive events.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(com.syberen.werow.tools.NetLoadingDialog.class, "instance", null);
        setStatic(com.syberen.werow.c2sdk.manager.C2Manager.class, "instance", null);
    }

    /**
     * getDeclaredField only finds fields declared on the given class itself, so a renamed or
     * inherited field throws NoSuchFieldException. Passing null to set also requires the field to
     * be static.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Registers the user with the stand-in and keeps its log-in the way LoginActivity does. */
    protected LoginData signIn(String phone, String nickname, String password) throws Exception {
        LoginData data = logIn(phone, nickname, password);
        Global.saveLoginData(RuntimeEnvironment.getApplication(), data, phone);
        return data;
    }

    /** Registers the user with the stand-in and logs in there, without touching the app's Global. */
    protected LoginData logIn(String phone, String nickname, String password) throws Exception {
        server.register(phone, nickname, password);
        // A null user means the body carries no uId or uToken. The log-in reply's data member is
        // read as LoginData.
        JsonObject reply = call("userInfo/mod_login.l", null, "uName", phone, "uPwd", password);
        return new Gson().fromJson(reply.get("data"), LoginData.class);
    }

    /** Posts a JSON body to the stand-in as NetWork does; a user's uId and uToken go with it when given. */
    protected JsonObject call(String path, LoginData user, String... keyValues) throws Exception {
        JsonObject body = new JsonObject();
        // keyValues is read in name/value pairs, so ("uName", p, "uPwd", w) builds
        // {"uName":p,"uPwd":w}. An odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        if (user != null) {
            body.addProperty("uId", user.getuId());
            body.addProperty("uToken", user.getuToken());
        }
        // The path is joined straight after the fixed base, so callers pass it with no leading
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.rowing-club.example/tcBoat/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With "\\A" as delimiter the Scanner returns the whole reply as one token. An empty reply
        // makes next throw NoSuchElementException. An HTTP error status makes getInputStream throw
        // before that.
        try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(text.next(), JsonObject.class);
        }
    }

    /** Runs the main looper (replies come on pool threads) until the condition holds; fails after 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each give about 10 s. Each round first runs the tasks
        // queued on the main looper, then checks the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The condition is checked once more after the last sleep, so one that becomes true during
        // the final wait still passes.
        assertTrue("condition not reached in 10 s", condition.call());
    }

    /** Waits, without running it, until a reply has reached the main looper; fails after 10 s. */
    protected static void awaitReply() throws Exception {
        // Only checks whether the looper has work queued and never runs it, so the caller chooses
        // when the reply is handled.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse("no reply in 10 s", shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets the main looper's clock run on by ms. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the activity to start another screen, and returns that intent. */
    protected static Intent started(final Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek waits for the intent, and get then removes it, so a later call sees the next screen
        // that was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
