/*
 * Runs the scanning screen under Robolectric and reports what it did. run() installs the camera
 * shadow with a scene image, grants the camera permission and calls StandInServer.start(). It then
 * creates ScanActivity with the client id and drives it through its lifecycle. runFor pumps the
 * main looper for a number of seconds, and show prints the visible view tree and the recorded
 * callbacks and writes a PNG. The static helpers runFor and show are shared with
 * DetectorExampleRunner.
 */
package com.hp.linkreadersdk.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.linkreadersdk.stubs.StandInServer;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host under Robolectric with the in-process stand-ins, lets the SDK run for a
 * while, then prints what the screen shows and the callbacks the host received, and writes a
 * screenshot. Inputs (system properties): example.clientId, example.image (what the camera sees),
 * example.seconds (how long the SDK runs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        String clientId = System.getProperty("example.clientId", "example-client");
        File image = new File(System.getProperty("example.image", "example/qr-landing.png"));
        // Long.parseLong throws NumberFormatException for a non-numeric value; the default "3"
        // gives three seconds of running.
        long seconds = Long.parseLong(System.getProperty("example.seconds", "3"));

        Application app = RuntimeEnvironment.getApplication();
        // All setup comes before buildActivity(...).setup(), which drives the activity through
        // create, start and resume, so the camera, permission and server are in place from its
        // first lifecycle call.
        ShadowBackCamera.install(app);
        ShadowBackCamera.setScene(image);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StandInServer.start();

        Intent intent = new Intent(app, ScanActivity.class).putExtra(ScanActivity.EXTRA_CLIENT_ID, clientId);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity activity = controller.get();
        // show runs after runFor, so the screen and the callback list reflect whatever the looper
        // processed during that time.
        runFor(seconds);
        show(activity, activity.received, "example-screen.png");
        // Tears the activity down in lifecycle order only after the screenshot, while its views
        // are still laid out.
        controller.pause().stop().destroy();
    }

    /** Lets the SDK run: the main looper takes what the stand-ins' threads post. */
    static void runFor(long seconds) throws InterruptedException {
        // The end time is computed once; each pass idles the looper, then sleeps 20 ms, so 3
        // seconds gives about 150 passes, and 0 seconds runs none.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // idle runs the tasks queued on the main looper at that moment, including those posted
            // from other threads since the previous pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the screen's visible views and the callbacks received, and writes target/{@code shotName}. */
    static void show(Activity activity, List<String> received, String shotName) throws IOException {
        // The decor view is the window's root, so the dump and screenshot include the fragment
        // added to android.R.id.content.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        print(screen, "  ");
        System.out.println("Callbacks received:");
        for (String callback : received) {
            System.out.println("  " + callback);
        }
        // The file path is relative to the working directory; mkdirs creates target when it is
        // missing.
        File shot = new File("target", shotName);
        shot.getParentFile().mkdirs();
        // If the decor view has not been laid out, its width or height is 0 and createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Only views with an id get a name; camera_view, for example, prints as "FrameLayout
            // #camera_view".
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces, so children print indented under their
                // parent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
