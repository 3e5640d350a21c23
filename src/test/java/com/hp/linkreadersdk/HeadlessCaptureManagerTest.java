/*
 * Robolectric tests of HeadlessCaptureManager, taken from a fresh Injector graph and placed behind
 * the licence check with BehindTheCheck. It is fed frames of a QR code image from
 * ShadowBackCamera. The callback records each uid, payoff and error as a string in order and
 * returns false, leaving every payoff unhandled. The tests check what the callback hears and that
 * unhandled payoffs are presented. They also check how restart and stopProcessing gate frames, and
 * that a DENIED level lets no frame through.
 */
package com.hp.linkreadersdk;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.hpreveal.HPRevealCallback;
import com.hp.linkreadersdk.payload.LRUid;
import com.hp.linkreadersdk.payload.LRUidBase;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;
import com.talbemex.stubs.ShadowBackCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadlessCaptureManagerTest {
    private static final int W = 640, H = 480;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private HeadlessCaptureManager manager;

    @Before
    public void feedFramesOfAQrCodeBehindTheCheck() {
        ShadowBackCamera.setScene(new File("example/qr-landing.png"));
        Injector.recreateGraph(app);
        BehindTheCheck.enter(app);
        manager = Injector.getObjectGraph().get(HeadlessCaptureManager.class);
        manager.setHpRevealCallback(new HPRevealCallback() {
            @Override
            public boolean handlePayoff(Payoff payoff) {
                heard.add("payoff " + payoff.getPayoffType());
                return false;
            }

            @Override
            public boolean handleUID(LRUid uid) {
                heard.add("uid " + uid.getType() + " " + uid.getValue());
                return false;
            }

            @Override
            public void didFailWithError(Exception exception) {
                heard.add("error " + exception);
            }
        });
    }

    private void feed() {
        // Feeds eight 640 by 480 frames, then idles the main looper once so results posted to it
        // reach the callback.
        for (int i = 0; i < 8; i++) {
            manager.readImageFrame(ShadowBackCamera.frame(W, H), W, H);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aQrFrameReachesTheCallbackAndUnhandledPayoffsArePresented() {
        feed();
        // One feed yields exactly one uid followed by one payoff, even though eight frames were
        // read.
        assertEquals(List.of("uid QRCODE https://www.landing.example/", "payoff WEB"), heard);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PayoffActivity.class.getName(), shown.getComponent().getClassName());

        // restart followed by stopProcessing leaves the manager stopped, so the next feed adds
        // nothing to the two entries.
        manager.restart();
        manager.stopProcessing();
        feed();
        assertEquals(2, heard.size());
        // restart alone resumes reading, and the same code is heard again as a uid and a payoff.
        manager.restart();
        feed();
        assertEquals(4, heard.size());
    }

    @Test
    public void aPayoffThatCannotBePresentedShowsItsErrorOnTheHostHandedIn() {
        AppCompatActivity host = PresenterTest.host();
        // The activity handed in here is where the phone-call dialog appears; the uid reaches
        // resolveUID directly, without frames.
        manager.setAppContext(host);
        manager.resolveUID(new LRUidBase(TriggerType.QRCODE, "tel:+15550142"));
        ShadowLooper.idleMainLooper();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(host.getString(R.string.phone_call_unavailable_dialog_title)));
    }

    @Test
    public void theDeniedServiceLevelBlocksFrames() {
        // Overrides the PARTNER level that setup stored, before any frame is fed.
        LinkReaderPreferences.setServiceLevel(app, LinkReaderSDKServiceLevel.DENIED.name());
        feed();
        assertEquals(List.of(), heard);
    }
}
