/*
 * Drives a full capture session under Robolectric against ShadowBackCamera: a camera view is
 * attached to a host activity, the capture manager comes from a rebuilt graph, and every state
 * change, camera failure and payoff is recorded as a string in heard. A first scan over an empty
 * scene must add only state changes. A second scan, started after a QR image is put in the scene,
 * must deliver that code's URL between its own start and stop transitions.
 */
package com.hp.linkreadersdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.hp.linkreadersdk.enums.CaptureStates;
import com.hp.linkreadersdk.payoff.DetectionCallback;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoffs.WebPayoff;
import com.talbemex.dms.helpers.camerahelper.CameraWrapperBase;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkReaderCaptureManagerTest {

    /**
     * Shared by both callbacks, so one list keeps state changes, failures and payoffs in the order
     * they arrive.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void aSessionOpensTheCameraAndScanningDeliversThePayoffOfTheQrCodeInView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBackCamera.install(app);
        // The scene starts empty, so the first scanning pass has nothing to decode.
        ShadowBackCamera.setScene(null);
        // The camera permission is granted before any view or session touches the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // as in a new app process: no camera wrapper yet when the app shows its camera view
        ReflectionHelpers.setStaticField(CameraWrapperBase.class, "mThis", null);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        try {
            // The camera view is attached before the graph is rebuilt, and idleMainLooper runs the
            // main-looper tasks it posted before the manager is fetched.
            host.get().setContentView(new LinkReaderCameraView(host.get(), null));
            ShadowLooper.idleMainLooper();
            Injector.recreateGraph(app);
            BehindTheCheck.enter(app);
            LinkReaderCaptureManager manager = Injector.getObjectGraph().get(LinkReaderCaptureManager.class);
            manager.setCaptureViewCallback(new CaptureViewCallback() {
                @Override
                public void didChangeFromState(CaptureStates old, CaptureStates state) {
                    heard.add(old + ">" + state);
                }

                @Override
                public void cameraFailedError(CameraError error) {
                    heard.add("failed " + error);
                }
            });
            DetectionCallback detection = new DetectionCallback() {
                @Override
                public void didFindPayoff(Payoff payoff) {
                    heard.add("payoff " + ((WebPayoff) payoff).getUrl());
                }

                @Override
                public void didFailWithError(Exception exception) {
                    heard.add("error " + exception);
                }
            };

            // startSession gives CAMERA_STOPPED>CAMERA_RUNNING, startScanning gives
            // CAMERA_RUNNING>SCANNER_RUNNING, and the immediate stopScanning returns to
            // CAMERA_RUNNING, so three entries exist before the scene changes.
            manager.startSession();
            manager.startScanning(detection);
            manager.stopScanning();
            ShadowBackCamera.setScene(new File("example/qr-landing.png"));
            // The pause and idle let any late callback from the first pass arrive, so a size of
            // exactly 3 shows the empty scene produced no payoff, error or failure.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(3, heard.size());
            manager.startScanning(detection);
            // Scanning restarts with the same callback, and Await.until waits for the payoff entry
            // rather than reading heard at once.
            Await.until(() -> heard.contains("payoff https://www.landing.example/"));
            manager.stopScanning();
            manager.stopSession();
            // The payoff must sit between the second SCANNER_RUNNING and the stop that follows it,
            // and stopSession must end at CAMERA_STOPPED.
            assertEquals(List.of("CAMERA_STOPPED>CAMERA_RUNNING", "CAMERA_RUNNING>SCANNER_RUNNING",
                    "SCANNER_RUNNING>CAMERA_RUNNING", "CAMERA_RUNNING>SCANNER_RUNNING", "payoff https://www.landing.example/",
                    "SCANNER_RUNNING>CAMERA_RUNNING", "CAMERA_RUNNING>CAMERA_STOPPED"), heard);
        } finally {
            // Runs even when an assertion fails, so the host activity and its camera view always
            // go through pause, stop and destroy.
            host.pause().stop().destroy();
        }
    }
}
