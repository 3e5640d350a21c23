/*
 * Shows OpenQRCodeDialog for a view intent inside a host activity and checks that it displays the
 * intent's URL and reports each button press to its listener. The show helper builds the dialog
 * and attaches a listener that appends to the shared answers buffer. It then idles the main looper
 * so the fragment's dialog exists before it is returned.
 */
package com.hp.linkreadersdk.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.PresenterTest;
import com.hp.linkreadersdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenQRCodeDialogTest {

    /**
     * Both dialogs append here in click order, so one final string checks which callback fired and
     * in what sequence.
     */
    private final StringBuilder answers = new StringBuilder();

    private AlertDialog show(AppCompatActivity host, String url) {
        OpenQRCodeDialog dialog = OpenQRCodeDialog.newInstance(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dialog.setQRCodeDialogListener(new OpenQRCodeDialog.QRCodeDialogListener() {
            @Override
            public void onCancel() {
                answers.append("cancel ");
            }

            @Override
            public void onAccept() {
                answers.append("accept ");
            }
        });
        dialog.show(host.getSupportFragmentManager(), OpenQRCodeDialog.TAG);
        // Showing a dialog fragment completes on the main looper; without idling, getDialog would
        // not yet hold the shown dialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void showsTheUrlAndReportsTheAnswer() {
        Injector.recreateGraph(RuntimeEnvironment.getApplication());
        AppCompatActivity host = PresenterTest.host();

        AlertDialog dialog = show(host, "https://shop.example/offer?id=3");
        // The content view shows the intent's data string unchanged, query included.
        assertEquals("https://shop.example/offer?id=3", ((TextView) dialog.findViewById(R.id.open_dialog_content)).getText().toString());
        // The neutral button is the accept choice, as the leading "accept " in the expected
        // answers shows.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // A second dialog is shown on the same host, and its negative button maps to onCancel.
        show(host, "https://shop.example/other").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles again so the callbacks from both clicks have run before the buffer is read.
        ShadowLooper.idleMainLooper();
        assertEquals("accept cancel ", answers.toString());
    }
}
