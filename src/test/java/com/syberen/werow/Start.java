/*
 * Runs the app from the command line under Robolectric. main puts the single run method through
 * JUnit so the Robolectric runner builds the app environment, and it maps the result to exit code
 * 0 or 1. run finds the launcher activity through the package manager and hands it to open. open
 * and next call each other, following every screen started, until one stays put for its whole
 * wait. The screen reached is then measured, drawn into a bitmap and written out.
 */
package com.syberen.werow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is its host. Starts the back-end stand-in, launches the manifest's
 * launcher activity, idles through the splash, follows each screen it opens, and prints the screen reached
 * with its visible texts; its picture goes to target/screen.png. With -Dphone and -Dpassword the stand-in
 * gets that user and the login screen signs in with it. Not a test: run through main (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Running the method through JUnitCore rather than calling it directly is what makes the
        // RobolectricTestRunner and the GraphicsMode setting take effect.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        // Both properties default to an empty string, so with no -Dphone no user is registered and
        // the login form is left alone.
        String phone = System.getProperty("phone", ""), password = System.getProperty("password", "");
        if (!phone.isEmpty()) {
            // The phone number also serves as the nickname.
            server.register(phone, phone, password);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) assumes the manifest declares a launcher activity and throws
        // IndexOutOfBoundsException if it has none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = open(launch);
        // The login form is filled only when its submit button exists on the reached screen. The
        // 10 s after the click leave time for the reply and the screen it opens.
        if (!phone.isEmpty() && activity.findViewById(R.id.login_submit_bt) != null) {
            ((TextView) activity.findViewById(R.id.login_phone_et)).setText(phone);
            ((TextView) activity.findViewById(R.id.login_password_et)).setText(password);
            activity.findViewById(R.id.login_submit_bt).performClick();
            activity = next(activity, 10000);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has no size until it is measured and laid out, so a fixed 480×800 px is
        // forced here. Drawing would otherwise give an empty picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Starts the activity the intent names, then follows the screens it opens, the splash's 3 s included. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The 4000 ms cover the splash's 3 s delay plus a margin.
        return next(Robolectric.buildActivity(type, intent).setup().get(), 4000);
    }

    /** Idles the main looper (and waits for replies) up to ms, then opens the next started screen, if any. */
    private Activity next(Activity activity, long ms) throws ClassNotFoundException {
        // Each step moves the looper clock 100 ms and sleeps 20 ms of real time, so replies from
        // other threads can queue. For example, ms = 4000 gives 40 steps.
        for (long waited = 0; waited < ms; waited += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                // The intent is taken off the queue before following it, so the same start is not
                // seen again.
                shadowOf(activity).getNextStartedActivity();
                return open(started);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with its whole
        // subtree. Only texts on screen are printed, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
