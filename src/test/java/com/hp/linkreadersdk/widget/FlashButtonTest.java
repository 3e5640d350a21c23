package com.hp.linkreadersdk.widget;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.example.ScanActivity;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashButtonTest {

    @Test
    public void tapsTurnTheTorchOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBackCamera.install(app);
        Injector.recreateGraph(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanActivity> host = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra(ScanActivity.EXTRA_CLIENT_ID, "client-1")).setup();
        try {
            View flash = host.get().findViewById(R.id.flash_button);
            flash.performClick();
            Await.until(ShadowBackCamera::isTorchOn);
            flash.performClick();
            Await.until(() -> !ShadowBackCamera.isTorchOn());
        } finally {
            host.pause().stop().destroy();
            LinkReaderSDK.terminate(app);
        }
    }
}
