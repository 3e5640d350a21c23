/*
 * Drives the detector UI under Robolectric, with ShadowBackCamera and Microphone supplying input.
 * Two tests check single views: a spinner restarted right after stop, and a region moved after
 * layout. The main test initializes a DMSDetectorView, starts it and feeds it a QR scene. It then
 * feeds an EAN-13 scene once StandInServer runs, and finally writes a camera-settings KB file.
 * Every callback appends a text line to heard, and runUntil pumps the main looper until a line
 * with the wanted prefix appears.
 */
package com.talbemex.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.talbemex.dis.interfaces.DISErrorListener;
import com.talbemex.dis.interfaces.DISListener;
import com.talbemex.dis.views.DISSpinnerView;
import com.talbemex.dis.views.RegionView;
import com.talbemex.dms.R;
import com.talbemex.dms.helpers.audiohelper.VisualizationView;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.image.Frames;
import com.talbemex.stubs.Microphone;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMSDetectorViewTest {
    /**
     * Each listener callback appends one line of text here. runUntil searches it by prefix, and
     * heard.clear() resets it between phases.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Idles the main looper every 20 ms for up to 20 seconds and returns the first heard line
     * starting with prefix. On timeout it returns the whole list as a string, so the caller's
     * assertEquals fails and shows everything heard.
     */
    private String runUntil(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : heard)
                if (line.startsWith(prefix)) return line;
        }
        return heard.toString();
    }

    @Test
    public void aSpinnerStartedAgainRightAfterItStoppedStaysShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DISSpinnerView spinner = new DISSpinnerView(activity);
        activity.setContentView(spinner);
        spinner.start();
        spinner.stop();
        // The one-second idle runs every task posted by the three calls, so the visibility checked
        // is what remains after all of them.
        spinner.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void aRegionSetAfterLayoutIsDrawnWhereItNowIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RegionView region = new RegionView(activity);
        activity.setContentView(region);
        // Regions are fractions of the view. The second call, after layout, covers the
        // bottom-right quarter, so the drawn hole must run from half the width and height to the
        // full size.
        region.setRegion(new RectF(0, 0, 0.5f, 0.5f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        region.setRegion(new RectF(0.5f, 0.5f, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas canvas = new Canvas();
        region.draw(canvas);
        RectF hole = shadowOf(canvas).getLastDrawnRect().rect;
        assertEquals(new RectF(region.getWidth() / 2, region.getHeight() / 2, region.getWidth(), region.getHeight()), hole);
    }

    @Test
    public void readsCodesFromTheCameraResolvesThemAndReportsResolverErrors() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ShadowBackCamera.install(activity);
        // A 300x300 PNG with the QR code centred, served by the camera shadow as its scene.
        ShadowBackCamera.setScene(Frames.png(BarcodeFormat.QR_CODE, "https://example.com/item", 300, 300));
        Microphone.install(null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        DMSDetectorView view = new DMSDetectorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showHelpPrompts, "true")
                .addAttribute(R.attr.visualizerType, "waveform")
                .addAttribute(R.attr.showDetectRegion, "true").build());
        view.setNotifyListener(() -> heard.add("camera available"));
        DISListener listener = new DISListener() {
            @Override
            public boolean OnTalbemexDetected(Payload payload) {
                heard.add("detected " + payload.getPayloadString());
                return true;
            }

            @Override
            public void OnMediaIdentified(MediaType type, String payload, String label, String action, String actionData) {
                heard.add(type + " " + label + " " + actionData);
            }

            @Override
            public void onError(int type) {
            }

            @Override
            public void onWarning(int type) {
            }
        };
        DISErrorListener errors = (error, msg) -> heard.add(error + " " + msg);
        assertTrue(view.initialize("account", "secret", listener, errors, DMSDetectorView.All_Symbologies, null));
        view.setSpinner(new DISSpinnerView(activity), null);
        activity.setContentView(view);
        assertTrue(view.start());
        try {
            assertEquals("QR_CODE https://example.com/item https://example.com/item", runUntil("QR_CODE"));
            // Started only after the QR result. The EAN-13 scene that follows is resolved with it
            // running, and the error listener must report Invalid_Credentials with the
            // bad-credentials string.
            StandInServer.start();
            ShadowBackCamera.setScene(Frames.png(BarcodeFormat.EAN_13, "4006381333931", 300, 300));
            assertEquals("Invalid_Credentials " + activity.getString(R.string.error_dms_resolver_bad_credentials), runUntil("Invalid"));

            // a new camera-settings KB: the view's KBWatcher restarts the camera, which takes its rules
            heard.clear();
            File kb = new File(activity.getDir("camerasettings", Context.MODE_PRIVATE), "CameraSettingsKB_Android.json");
            // Written under the app's camerasettings directory with the KB file name. Its only
            // rule, all, is the rule name Manager must report once the camera is available again.
            Files.write(kb.toPath(), "{\"kbVersion\":\"7\",\"rules\":[{\"ruleName\":\"all\"}]}".getBytes(StandardCharsets.UTF_8));
            assertEquals("camera available", runUntil("camera"));
            assertEquals("all", Manager.getInstance().getCameraSettingsKBCurrentRuleName());
            // The help prompt and the waveform visualizer follow from the attributes the view was
            // built with.
            assertEquals(activity.getString(R.string.prompt_distance), ((TextView) view.findViewById(R.id.help_textview)).getText().toString());
            assertTrue(view.findViewById(R.id.visualizer) instanceof VisualizationView);
        } finally {
            // Stop, uninitialize and destroy run even when an assertion fails, so the camera,
            // microphone and activity are released.
            view.stop();
            view.uninitialize();
            controller.pause().stop().destroy();
        }
    }
}
