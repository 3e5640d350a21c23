package com.hp.linkreadersdk.utils;

import android.view.View;

/**
 * System UI visibility flags shared by the payoff screens.
 */
public class SystemUiUtils {

    /**
     * Hides the status bar and dims the navigation, keeping the layout stable, as the video view
     * does in fullscreen.
     */
    public static int getFullscreenSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
