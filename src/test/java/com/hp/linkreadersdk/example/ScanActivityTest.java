/*
 * Starts the example ScanActivity with StandInServer running, the ShadowBackCamera installed, the
 * camera permission granted and a fresh graph. It then checks the scanner overlay, the camera
 * preview and the flash toggle. start and stop are public static so other tests can drive the same
 * host. Here each test starts it with no scene and stops it afterwards, which also terminates the
 * SDK. The activity records the callbacks it receives in its received list, and the first entry
 * reports API_KEY_INVALID for client client-1.
 */
package com.hp.linkreadersdk.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private ActivityController<ScanActivity> host;

    /** Starts the example host with the stand-ins and a camera that sees the scene (null: nothing). */
    public static ActivityController<ScanActivity> start(File scene) {
        // Every step that sets up the environment happens before buildActivity, because setup()
        // drives the activity through create, start and resume in one call.
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        // The camera shadow is installed and given its scene (null for an empty view) before the
        // activity can open the camera.
        ShadowBackCamera.install(app);
        ShadowBackCamera.setScene(scene);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Injector.recreateGraph(app);
        // The client id travels as EXTRA_CLIENT_ID on the launch intent, and setup() returns the
        // controller with the activity already resumed.
        return Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra(ScanActivity.EXTRA_CLIENT_ID, "client-1")).setup();
    }

    public static void stop(ActivityController<ScanActivity> host) {
        // The activity goes through pause, stop and destroy before the SDK is terminated for the
        // application.
        host.pause().stop().destroy();
        LinkReaderSDK.terminate(RuntimeEnvironment.getApplication());
    }

    @Before
    public void startTheHost() {
        host = start(null);
    }

    @After
    public void stopTheHost() {
        stop(host);
    }

    @Test
    public void theHostShowsTheScannerOverTheCameraAndHearsTheRefusedLicence() {
        ScanActivity activity = host.get();
        assertTrue(activity.findViewById(R.id.crosshair).isShown());
        assertTrue(activity.findViewById(R.id.flash_button).isShown());
        ViewGroup cameraView = activity.findViewById(R.id.camera_view);
        // The preview is added as the first child of camera_view.
        assertTrue(cameraView.getChildAt(0) instanceof CameraSurfaceView);
        // The supplier yields null until received has an entry, so the wait ends on the first
        // callback and returns it for comparison.
        assertEquals("onAuthenticationError(API_KEY_INVALID)", Await.until(() -> activity.received.isEmpty() ? null : activity.received.get(0)));
    }

    @Test
    public void flashButtonTapsTurnTheTorchOnAndOff() {
        View flash = host.get().findViewById(R.id.flash_button);
        // Each tap toggles the torch; the change is waited for because it does not take effect
        // synchronously.
        flash.performClick();
        Await.until(ShadowBackCamera::isTorchOn);
        flash.performClick();
        Await.until(() -> !ShadowBackCamera.isTorchOn());
    }
}
