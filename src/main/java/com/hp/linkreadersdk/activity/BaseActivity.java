/*
 * Serves as the base of the SDK's activities: onCreate has the injector's object graph fill the
 * bus field, then styles whichever action bar is present. Bus registration follows the resumed
 * lifecycle, so subclasses receive Otto events only between onResume and onPause. The framework
 * ActionBar is tried before the AppCompat one, and only the framework path gets the custom title
 * typeface and size.
 */
package com.hp.linkreadersdk.activity;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.Typefaces;
import com.hp.linkreadersdk.scan.ScanEntry;
import com.hp.linkreadersdk.utils.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String ACTION_BAR_TITLE_TYPEFACE = "roboto_bold";
    public static final float ACTION_BAR_TITLE_SIZE_SP = 18f;
    @Inject public Bus bus;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate and before anything reads bus; onResume
        // depends on the field being set by then.
        Injector.getObjectGraph().inject(this);
        setupActionBar();
    }

    public ScanEntry getStartingScanEntry() {
        // Returns null when the launching intent carries no "PARTIAL_SCAN_ENTRY" extra.
        return getIntent().getParcelableExtra("PARTIAL_SCAN_ENTRY");
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume, so each
        // register is matched by one unregister.
        bus.unregister(this);
        super.onPause();
    }

    protected void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            configureActionBarParameters(actionBar);
            configureActionBarTitleTextView(actionBar);
        } else if (getSupportActionBar() != null) {
            configureSupportActionBarParameters(getSupportActionBar());
        }
    }

    private void configureSupportActionBarParameters(final androidx.appcompat.app.ActionBar supportActionBar) {
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void configureActionBarTitleTextView(final ActionBar actionBar) {
        // The title view is looked up by its system id; a warning is logged if it cannot be found.
        View titleView = findViewById(Resources.getSystem().getIdentifier("action_bar_title",
                "id", "android"));
        // The cast assumes the system title view is a TextView.
        if (titleView != null) {
            ((TextView) titleView).setTypeface(Typefaces.getTypeface(ACTION_BAR_TITLE_TYPEFACE, this));
            ((TextView) titleView).setTextSize(TypedValue.COMPLEX_UNIT_SP, ACTION_BAR_TITLE_SIZE_SP);
        } else {
            Log.w("LIVELINK_SDK", "Could not set ActionBar title typeface and size", null);
        }
    }

    protected void configureActionBarParameters(final ActionBar actionBar) {
        // Standard mode drops tab or list navigation, so the bar shows the title, the home icon
        // and the up arrow enabled below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
