/*
 * Abstract VideoView that adds a fullscreen toggle, a lazily created HPMediaController and an
 * auto-hide timer for the controls. Subclasses supply the controller and the content container,
 * and perform the actual switch in turnOnFullscreenRequested and turnOffFullscreenRequested. This
 * class tracks isInFullscreenMode and swaps the controller's fullscreen button to match. A touch
 * while playing shows the controller and restarts a 3-second timer that hides it again, and
 * rotating out of landscape leaves fullscreen.
 */
package com.hp.linkreadersdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

public abstract class HPVideoView extends VideoView {

    public static final long NAVIGATION_HIDER_INTERVAL_MILLIS = 3000;

    protected HPMediaController mediaController;
    /**
     * Saved on the first setLayoutSizeToFitFullscreen and restored by
     * setContentContainerOriginalLayoutParams. The sizes and margin are copied as ints because the
     * saved object is the same one that gets changed for fullscreen.
     */
    protected LinearLayout.LayoutParams originalContentContainerLayoutParams;
    protected int originalHeight;
    protected int originalWidth;
    protected int originalMargin;

    public boolean isInFullscreenMode = false;

    public HPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HPVideoView(Context context) {
        super(context);
    }

    public HPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by the controller's fullscreen buttons.
     */
    public void toggleFullscreen() {
        if (!isInFullscreenMode) {
            setFullscreenModeOn();
        } else {
            setFullscreenModeOff();
        }
    }

    /**
     * Both mode setters do nothing when already in the requested mode. Repeated calls, such as
     * those from onConfigurationChanged, therefore never re-run the subclass hooks.
     */
    public void setFullscreenModeOff() {
        if (isInFullscreenMode) {
            turnOffFullscreenRequested();
            isInFullscreenMode = false;
            getMediaController().showEnableFullscreenButton();
        }
    }

    protected void setFullscreenModeOn() {
        if (!isInFullscreenMode) {
            turnOnFullscreenRequested();
            isInFullscreenMode = true;
            getMediaController().showDisableFullscreenButton();
        }
    }

    /**
     * Removing before posting keeps at most one pending hider, so each call restarts the 3000 ms
     * countdown. getHandler is null while the view is not attached, and then nothing is scheduled.
     */
    public void scheduleNavigationHider() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(navigationHider);
            handler.postDelayed(navigationHider, NAVIGATION_HIDER_INTERVAL_MILLIS);
        }
    }

    public void cancelNavigationHider() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(navigationHider);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape fullscreen, the side margins set by setLayoutSizeToFitFullscreen are
        // cleared to zero. Any other orientation leaves fullscreen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isInFullscreenMode) {
                fixContentContainerMargins();
            }
        } else {
            setFullscreenModeOff();
        }
    }

    private void fixContentContainerMargins() {
        ((LinearLayout.LayoutParams) getContentContainer().getLayoutParams()).setMargins(0, 0, 0, 0);
        getContentContainer().requestLayout();
    }

    /**
     * Stretches the content container to its parent with 2-pixel side margins, saving the original
     * layout first. Only the first call saves, so later calls cannot overwrite the original with
     * fullscreen values.
     */
    public void setLayoutSizeToFitFullscreen() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getContentContainer().getLayoutParams();
        saveOriginalLayoutParams(layoutParams);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(2, 0, 2, 0);
        getContentContainer().requestLayout();
    }

    private void saveOriginalLayoutParams(LinearLayout.LayoutParams originalParams) {
        if (originalContentContainerLayoutParams == null) {
            originalContentContainerLayoutParams = originalParams;
            originalHeight = originalParams.height;
            originalWidth = originalParams.width;
            originalMargin = originalParams.leftMargin;
        }
    }

    /**
     * Uses the field rather than getMediaController, so it never creates a controller just to hide
     * it.
     */
    protected void hideNavigation() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * Requires saveOriginalLayoutParams to have run. Restores the saved size, centres the
     * container, and applies the saved left margin to both sides.
     */
    protected void setContentContainerOriginalLayoutParams() {
        originalContentContainerLayoutParams.gravity = Gravity.CENTER;
        originalContentContainerLayoutParams.height = originalHeight;
        originalContentContainerLayoutParams.width = originalWidth;
        originalContentContainerLayoutParams.leftMargin = originalMargin;
        originalContentContainerLayoutParams.rightMargin = originalMargin;
        getContentContainer().setLayoutParams(originalContentContainerLayoutParams);
    }

    /**
     * Runs 3000 ms after scheduleNavigationHider. If playback has stopped by then, the controls
     * stay visible.
     */
    private Runnable navigationHider = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (isInFullscreenMode) {
                    hideSystemUI();
                }
                hideNavigation();
            }
        }
    };


    protected void hideSystemUI() {
        // Hides the status bar and dims navigation while keeping the layout stable. showSystemUI
        // keeps only the stable flag, which clears the other two.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    protected void showSystemUI() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Created once on first use and wired both ways: anchored to this view and told to control it.
     */
    protected HPMediaController getMediaController() {
        if (mediaController == null) {
            mediaController = createMediaController();
            mediaController.setAnchorView(this);
            mediaController.setMediaPlayer(this);
        }
        return mediaController;
    }

    protected abstract HPMediaController createMediaController();

    /**
     * Returns false, so the touch is not consumed and still reaches other handling.
     */
    protected OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPlaying()) {
                getMediaController().show();
                scheduleNavigationHider();
            }
            return false;
        }
    };

    protected abstract void turnOnFullscreenRequested();

    protected abstract void turnOffFullscreenRequested();

    protected abstract View getContentContainer();


    /**
     * getContext must be an Activity, otherwise the cast throws ClassCastException.
     */
    protected void setScreenOrientation(int screenOrientation) {
        ((Activity) getContext()).setRequestedOrientation(screenOrientation);
    }
}
