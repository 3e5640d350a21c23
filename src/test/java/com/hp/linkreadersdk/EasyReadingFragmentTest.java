/*
 * Robolectric tests of EasyReadingFragment inside the example ScanActivity, whose back camera
 * shows a scene set through ShadowBackCamera. The host starts on a QR code image before each test
 * and stops after it. Each test first gets past the licence check with BehindTheCheck, then waits
 * with Await for the host's record of handlePayoff calls or for a dialog. One test follows a web
 * payoff through the crosshair's timed show and hide until resumeScanning; the other follows a
 * payoff error dialog and then an unpresentable phone-call payoff.
 */
package com.hp.linkreadersdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import com.hp.linkreadersdk.example.ScanActivity;
import com.hp.linkreadersdk.example.ScanActivityTest;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.talbemex.dms.readers.image.Frames;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyReadingFragmentTest {

    private ActivityController<ScanActivity> host;

    @Before
    public void startTheHostWithACameraOnAQrCode() {
        host = ScanActivityTest.start(new File("example/qr-landing.png"));
    }

    @After
    public void stopTheHost() {
        ScanActivityTest.stop(host);
    }

    private int payoffs() {
        // Counts the WEB payoffs in the host's log of received calls, so a repeated payoff would
        // show.
        return Collections.frequency(host.get().received, "handlePayoff(WEB)");
    }

    @Test
    public void framesOfAQrCodeBecomeAPayoffThatThePresenterShowsAndScanningWaitsForResume() throws Exception {
        ScanActivity activity = host.get();
        BehindTheCheck.enter(activity);
        // Await treats false as not yet, so this boolean lambda waits for the first payoff.
        Await.until(() -> payoffs() == 1);

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayoffActivity.class.getName(), shown.getComponent().getClassName());
        View crosshair = activity.findViewById(R.id.crosshair);
        assertEquals(View.GONE, crosshair.getVisibility());
        // Scheduled main-looper tasks run as its clock advances: by 100 ms the crosshair is shown,
        // and a further second hides it again.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, crosshair.getVisibility());
        // Gives the camera thread half a second of real time; a count still at 1 shows scanning
        // stayed paused after the payoff.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, payoffs());

        EasyReadingFragment fragment = (EasyReadingFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // resumeScanning brings the crosshair back at once and lets a second payoff through.
        fragment.resumeScanning();
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        Await.until(() -> payoffs() == 2);
    }

    @Test
    public void aPayoffErrorShowsTheErrorDialogAndAPayoffTheDeviceCannotPresentTheGraphsErrorDialog() throws Exception {
        // Replaces the camera scene with this QR text, whose payoff the test expects to fail with
        // UNSUPPORTED_TYPE.
        ShadowBackCamera.setScene(Frames.png(BarcodeFormat.QR_CODE, "WIFI:S:home;T:WPA;P:secret;;", 300, 300));
        ScanActivity activity = host.get();
        BehindTheCheck.enter(activity);

        Dialog dialog = Await.until(ShadowDialog::getLatestDialog);
        assertTrue(dialog instanceof PayoffContentDialog);
        assertEquals("Payoff Error", ((TextView) dialog.findViewById(R.id.custom_alert_title_text)).getText().toString());
        assertEquals("UNSUPPORTED_TYPE", ((TextView) dialog.findViewById(R.id.custom_alert_message_text)).getText().toString());
        View crosshair = activity.findViewById(R.id.crosshair);
        assertEquals(View.GONE, crosshair.getVisibility());

        // The phone-number scene is set before OK is pressed, so the scanning that OK resumes
        // reads it.
        ShadowBackCamera.setScene(Frames.png(BarcodeFormat.QR_CODE, "tel:+15550100", 300, 300));
        dialog.findViewById(R.id.custom_alert_ok_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        Await.until(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.phone_call_unavailable_dialog_title)));
        assertTrue(activity.received.contains("handlePayoff(PHONECALL)"));
    }
}
