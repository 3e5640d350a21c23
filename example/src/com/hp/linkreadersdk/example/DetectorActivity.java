/*
 * Hosts a detector view that is built in code, and records every callback it receives. onCreate
 * builds the view from an attribute set, makes it the whole content, attaches a spinner and
 * initializes it with the user and key extras and all symbologies, with this activity as both
 * listener and error listener. The lifecycle methods then drive it: start on resume, stop on
 * pause, uninitialize on destroy. Each callback goes through record, which logs it and appends a
 * line to the public received list.
 */
package com.hp.linkreadersdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dis.interfaces.DISErrorListener;
import com.talbemex.dis.interfaces.DISListener;
import com.talbemex.dis.views.DISSpinnerView;
import com.talbemex.dms.R;
import com.talbemex.dms.payload.Payload;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's second screen: the drop-in detector view, reading codes from the camera and
 * listening for audio watermarks, with the vendor's resolver. It keeps the callbacks it receives.
 */
public class DetectorActivity extends Activity implements DISListener, DISErrorListener {

    /**
     * Extra names for the user and key that onCreate reads from the launching intent.
     */
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_KEY = "key";

    /**
     * Callback descriptions in arrival order; the runner prints this list after the screen has
     * run.
     */
    public final List<String> received = new ArrayList<>();
    private DMSDetectorView detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the attributes a layout XML would give the view (the example has no resources of its own)
        detector = new DMSDetectorView(this, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showHelpPrompts, "true")
                .addAttribute(R.attr.visualizerType, "microphone")
                .addAttribute(R.attr.visualizerLocation, "bottomRight")
                .addAttribute(R.attr.showDetectRegion, "true")
                .build());
        setContentView(detector);
        detector.setSpinner(new DISSpinnerView(this), null);
        // getStringExtra yields null for an extra the intent does not carry, so the view is then
        // initialized with null user or key.
        detector.initialize(getIntent().getStringExtra(EXTRA_USER), getIntent().getStringExtra(EXTRA_KEY), this, this,
                DMSDetectorView.All_Symbologies, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting here and stopping in onPause keeps detection running only while the activity is
        // in the foreground.
        detector.start();
    }

    @Override
    protected void onPause() {
        // The detector is stopped before super.onPause, the reverse of the order used in onResume.
        detector.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the initialize call made in onCreate, before the activity itself is destroyed.
        detector.uninitialize();
        super.onDestroy();
    }

    @Override
    public boolean OnTalbemexDetected(Payload payload) {
        record("OnTalbemexDetected(" + payload.getPayloadString() + ")");
        // Every detected payload is accepted with true after it is recorded.
        return true;
    }

    @Override
    public void OnMediaIdentified(MediaType type, String payload, String label, String action, String actionData) {
        // Only the type, label and actionData go into the record; payload and action are dropped.
        record("OnMediaIdentified(" + type + ", " + label + ", " + actionData + ")");
    }

    @Override
    public void onError(int type) {
        record("onError(" + type + ")");
    }

    @Override
    public void onWarning(int type) {
        record("onWarning(" + type + ")");
    }

    /**
     * This overload carries an error value and message, unlike the int-only onError above, so the
     * two show up as differently formatted lines.
     */
    @Override
    public void onError(DMSDetectorView.DISError error, String msg) {
        record("onError(" + error + ", " + msg + ")");
    }

    private void record(String callback) {
        Log.i("DetectorActivity", callback);
        received.add(callback);
    }
}
