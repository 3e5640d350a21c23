package com.hp.linkreadersdk.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.hp.linkreadersdk.stubs.StandInServer;
import com.talbemex.stubs.Microphone;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example's detector screen (DetectorActivity) under Robolectric with the in-process
 * stand-ins, lets it run, then prints what the screen shows and the callbacks it received, and
 * writes a screenshot. Inputs (system properties): example.image (what the camera sees),
 * example.wav (what the microphone hears; silence without it), example.user and example.key (the
 * vendor resolver's account), example.seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorExampleRunner {

    @Test
    public void run() throws Exception {
        File image = new File(System.getProperty("example.image", "example/qr-landing.png"));
        String wav = System.getProperty("example.wav");
        long seconds = Long.parseLong(System.getProperty("example.seconds", "3"));

        Application app = RuntimeEnvironment.getApplication();
        ShadowBackCamera.install(app);
        ShadowBackCamera.setScene(image);
        Microphone.install(wav == null ? null : new File(wav));
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        Intent intent = new Intent(app, DetectorActivity.class)
                .putExtra(DetectorActivity.EXTRA_USER, System.getProperty("example.user", "example-user"))
                .putExtra(DetectorActivity.EXTRA_KEY, System.getProperty("example.key", "example-key"));
        ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class, intent).setup();
        DetectorActivity activity = controller.get();
        ExampleRunner.runFor(seconds);
        ExampleRunner.show(activity, activity.received, "example-detector-screen.png");
        controller.pause().stop().destroy();
    }
}
