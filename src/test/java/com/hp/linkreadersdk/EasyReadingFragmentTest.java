package com.hp.linkreadersdk;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.hp.linkreadersdk.example.ScanActivity;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyReadingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanActivity> host;

    @Before
    public void startTheHostWithACameraOnAQrCode() {
        StandInServer.start();
        ShadowBackCamera.install(app);
        ShadowBackCamera.setScene(new File("example/qr-landing.png"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Injector.recreateGraph(app);
        host = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra(ScanActivity.EXTRA_CLIENT_ID, "client-1")).setup();
    }

    @After
    public void stopTheHost() {
        host.pause().stop().destroy();
        LinkReaderSDK.terminate(app);
    }

    private int payoffs() {
        return Collections.frequency(host.get().received, "handlePayoff(WEB)");
    }

    @Test
    public void framesOfAQrCodeBecomeAPayoffThatThePresenterShowsAndScanningWaitsForResume() throws Exception {
        ScanActivity activity = host.get();
        BehindTheCheck.enter(activity);
        Await.until(() -> payoffs() == 1);

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayoffActivity.class.getName(), shown.getComponent().getClassName());
        View crosshair = activity.findViewById(R.id.crosshair);
        assertEquals(View.GONE, crosshair.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, crosshair.getVisibility());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, payoffs());

        EasyReadingFragment fragment = (EasyReadingFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.resumeScanning();
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        Await.until(() -> payoffs() == 2);
    }

    private static File qr(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        File scene = File.createTempFile("scene", ".png");
        ImageIO.write(image, "png", scene);
        return scene;
    }

    @Test
    public void aPayoffErrorShowsTheErrorDialogAndAPayoffTheDeviceCannotPresentTheGraphsErrorDialog() throws Exception {
        ShadowBackCamera.setScene(qr("WIFI:S:home;T:WPA;P:secret;;"));
        ScanActivity activity = host.get();
        BehindTheCheck.enter(activity);

        Dialog dialog = Await.until(ShadowDialog::getLatestDialog);
        assertTrue(dialog instanceof PayoffContentDialog);
        assertEquals("Payoff Error", ((TextView) dialog.findViewById(R.id.custom_alert_title_text)).getText().toString());
        assertEquals("UNSUPPORTED_TYPE", ((TextView) dialog.findViewById(R.id.custom_alert_message_text)).getText().toString());
        View crosshair = activity.findViewById(R.id.crosshair);
        assertEquals(View.GONE, crosshair.getVisibility());

        ShadowBackCamera.setScene(qr("tel:+15550100"));
        dialog.findViewById(R.id.custom_alert_ok_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        Await.until(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.phone_call_unavailable_dialog_title)));
        assertTrue(activity.received.contains("handlePayoff(PHONECALL)"));
    }
}
