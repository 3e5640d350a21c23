/*
 * Provides the host activity for the scanning fragment and keeps every callback it receives.
 * onCreate sets a frame with the camera_view id as content, then adds a fragment built from the
 * clientId extra, with this activity as both host and callback. Each callback logs a line and
 * appends it to the public received list.
 */
package com.hp.linkreadersdk.example;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.EasyReadingCallback;
import com.hp.linkreadersdk.EasyReadingFragment;
import com.hp.linkreadersdk.ErrorCode;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.payoff.Payoff;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's scanning screen: a camera_view frame under the SDK's scanning fragment. It keeps
 * the callbacks it receives.
 */
public class ScanActivity extends AppCompatActivity implements EasyReadingCallback {

    public static final String EXTRA_CLIENT_ID = "clientId";

    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat needs its theme set before super.onCreate.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout cameraView = new FrameLayout(this);
        cameraView.setId(R.id.camera_view);
        setContentView(cameraView);

        // On re-creation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            EasyReadingFragment fragment = EasyReadingFragment.initWithClientID(
                    getIntent().getStringExtra(EXTRA_CLIENT_ID), this, this);
            // The fragment goes into the window's content root, not into the camera_view frame.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onAuthenticationSuccess() {
        record("onAuthenticationSuccess()");
    }

    @Override
    public void onAuthenticationError(ErrorCode code) {
        record("onAuthenticationError(" + code + ")");
    }

    @Override
    public boolean handlePayoff(Payoff payoff) {
        record("handlePayoff(" + payoff.getPayoffType() + ")");
        // Returns false for every payoff after recording its type.
        return false;
    }

    private void record(String callback) {
        Log.i("ScanActivity", callback);
        received.add(callback);
    }
}
