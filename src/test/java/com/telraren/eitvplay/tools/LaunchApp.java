/*
 * Starts the app end to end for inspection. An ApiServer listens on the port taken from the
 * server_address resource, and the splash runs until it starts another activity or 15 s pass. The
 * started activity, or else the splash itself, is then built from its intent. settle runs the
 * looper until a text snapshot of the view tree stops changing. print then writes the shown views
 * to standard output, and screenshot draws the decor view to a PNG.
 */
package com.telraren.eitvplay.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: the API server's replacement on the port of the server_address
 * setting, then SplashActivity; the screen it opens is launched, and once its content has settled
 * its view tree is printed and a screenshot written (system property app.screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The port comes from the app's own server_address setting, so requests made to that
        // address reach this server.
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_address);
        ApiServer server = ApiServer.start(Uri.parse(address).getPort());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Activity screen = splash;
            Intent next = null;
            // Each pass idles the looper before polling, so work the splash posted can run and
            // start the next activity. If the deadline passes with nothing started, the splash
            // itself is printed.
            long end = System.currentTimeMillis() + 15_000;
            while (next == null && System.currentTimeMillis() < end) {
                idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next != null) {
                // The class is loaded by the intent's component name. asSubclass throws
                // ClassCastException if that class is not an Activity.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            View root = screen.getWindow().getDecorView();
            settle(root);
            System.out.println("=== " + screen.getClass().getName());
            print(root, "");
            screenshot(root, new File(System.getProperty("app.screenshot", "target/screenshots/start.png")));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper's queued tasks, then sleeps 20 ms so other threads can post results for
     * the next pass.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Runs the looper until the view tree has not changed for a second (at most 15 s). */
    private static void settle(View root) throws InterruptedException {
        // describe always appends at least a class name, so the first snapshot never equals "" and
        // resets stableSince. For example, a tree that last changes at 300 ms ends the loop at
        // about 1300 ms; a tree that keeps changing is cut off at 15 s.
        String last = "";
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 15_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1_000) {
            idle();
            StringBuilder tree = new StringBuilder();
            describe(root, tree);
            if (!tree.toString().equals(last)) {
                last = tree.toString();
                stableSince = System.currentTimeMillis();
            }
        }
    }

    /**
     * The snapshot holds each view's class name, visibility code and text, recursively. Only
     * changes to those count as unsettled; size or position changes do not.
     */
    private static void describe(View view, StringBuilder out) {
        out.append(view.getClass().getName()).append(view.getVisibility());
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** One line per shown view: class, id, text and size. */
    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that do not come from resources, such as
                // generated ids, and such views are printed without an id.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']'));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        // createBitmap rejects a zero width or height, so the root must have been laid out with a
        // nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent is taken from the absolute file, so a bare file name still has a directory to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
