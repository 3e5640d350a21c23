/*
 * Checks that MicHelper recognises secure-label QR codes and shows its redirection dialog, whose
 * continue button posts a MicRedirectionActionEvent. The test instance is the subscriber. It
 * registers on the dialog's bus, read by reflection from BaseDialog, and counts the events that
 * arrive after the neutral button is pressed.
 */
package com.hp.linkreadersdk.mic;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.PresenterTest;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.dialog.BaseDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MicHelperTest {

    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onRedirection(MICAppRedirectionDialog.MicRedirectionActionEvent event) {
        events.add(event);
    }

    @Test
    public void secureLabelCodeOffersTheMicAppAndContinueReachesTheBus() throws Exception {
        Injector.recreateGraph(RuntimeEnvironment.getApplication());
        MicHelper micHelper = new MicHelper();
        // A leading space and upper-case scheme and host still match when the path is /go/qr; the
        // /go/web path does not.
        assertTrue(micHelper.isSecureLabelQrCode(" HTTP://SecureLabel.example/go/qr?id=7"));
        assertFalse(micHelper.isSecureLabelQrCode("http://securelabel.example/go/web"));

        AppCompatActivity host = PresenterTest.host();
        Fragment scanner = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when the helper
        // shows a dialog from it.
        host.getSupportFragmentManager().beginTransaction().add(scanner, "scanner").commitNow();
        micHelper.showRedirectionDialogToMic(scanner);
        // Idling lets the dialog fragment be shown so it can be found by its tag.
        ShadowLooper.idleMainLooper();

        MICAppRedirectionDialog shown = (MICAppRedirectionDialog) host.getSupportFragmentManager().findFragmentByTag(MICAppRedirectionDialog.TAG);
        // getDeclaredField only sees fields declared by the exact class, so the private bus is
        // looked up on BaseDialog rather than on the dialog subclass.
        Field bus = BaseDialog.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Bus) bus.get(shown)).register(this);
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        // The message appears in the dialog view with id android.R.id.text1 and matches the
        // mic_redirection_text resource.
        assertEquals(host.getString(R.string.mic_redirection_text), ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        // The neutral button is the continue action; after idling, exactly one redirection event
        // has reached the subscriber.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
    }
}
