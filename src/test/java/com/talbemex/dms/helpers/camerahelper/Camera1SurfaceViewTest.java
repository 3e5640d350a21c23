/*
 * Checks that Camera1SurfaceView has the camera running once it is shown in an activity and
 * stopped after the activity is destroyed. ShadowBackCamera provides the device, and the camera
 * permission is granted.
 */
package com.talbemex.dms.helpers.camerahelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Camera1SurfaceViewTest {

    @Test
    public void theCameraRunsWhileTheViewsTextureIsShown() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ShadowBackCamera.install(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An anonymous CameraHelper that passes parameters through unchanged and ignores frames
        // and errors. The instance is not kept, so only its construction takes part in the test.
        new CameraHelper() {
            @Override
            public Camera.Parameters onConfigureCamera(int cameraID, Camera.Parameters parameters) {
                return parameters;
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
            }

            @Override
            public void onError(CameraError error) {
            }
        };

        Camera1SurfaceView view = new Camera1SurfaceView(activity, null);
        activity.setContentView(view);
        // Idling runs the work posted while the view was attached, so isCameraRunning is checked
        // after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isCameraRunning());

        controller.pause().stop().destroy();
        assertFalse(view.isCameraRunning());
    }
}
