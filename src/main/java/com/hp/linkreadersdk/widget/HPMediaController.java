/*
 * Playback control bar for an HPVideoView. It shows elapsed and total time, a 0–1000 seek bar with
 * buffer progress, play/pause buttons handed in from outside, and a pair of fullscreen toggle
 * buttons. Its child views come either from XML (bound in onFinishInflate) or from the
 * media_controller layout that setAnchorView inflates, and initRootView binds whichever set is
 * present. show() starts a refresh loop in the inner Handler that ticks about once per second of
 * playback. The loop runs only while the bar is showing, the video is playing and the user is not
 * dragging; the seek listener pauses it during a drag and seeks the video as the thumb moves.
 */
package com.hp.linkreadersdk.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class HPMediaController extends FrameLayout {

    /**
     * Seek bar range: progress and buffer are scaled to 0..1000. The same value also serves as the
     * refresh period in milliseconds in the Handler.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Holds the controller through a weak reference, so a queued message does not keep a detached
     * controller alive. Once the controller is collected, messages are dropped.
     */
    private static class Handler extends android.os.Handler {

        private final WeakReference<HPMediaController> mediaController;

        public Handler(WeakReference<HPMediaController> mediaController) {
            this.mediaController = mediaController;
        }

        @Override
        public void handleMessage(Message msg) {

            int pos;
            HPMediaController controller = mediaController.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    controller.hide();
                    break;
                case SHOW_PROGRESS:
                    // setProgress returns the playback position in ms, or 0 when no video is set
                    // or the user is dragging.
                    pos = controller.setProgress();
                    if (!controller.isDragging && controller.isShowing && controller.hpVideoView.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Delays until the next whole second of playback. At position 12345 ms,
                        // 12345 % 1000 = 345, so the next tick comes in 655 ms, near 13000. The
                        // loop ends by itself as soon as any of the three conditions fails.
                        sendMessageDelayed(msg, PROGRESS_BAR_MAX - pos % PROGRESS_BAR_MAX);
                    }
                    break;
            }
        }
    }

    /**
     * Set by setMediaPlayer. show, the seek listener and the fullscreen buttons all dereference
     * it, so it must be set before any of them run.
     */
    private HPVideoView hpVideoView;

    private View anchorView;

    /**
     * isShowing gates the refresh loop. isDragging is true between onStartTrackingTouch and
     * onStopTrackingTouch and freezes setProgress.
     */
    private boolean isShowing;
    private boolean isDragging;

    private View rootView;

    /**
     * Handed in through setPlayButton and setPauseButton rather than found in the layout. show and
     * hide use them, so both must be set first.
     */
    private View playButton;
    private View pauseButton;
    private ImageButton enableFullscreenButton;
    private ImageButton disableFullscreenButton;

    private ProgressBar progressBar;
    private TextView endTime;
    private TextView currentTime;

    /**
     * formatter writes into formatBuilder, which stringForTime clears before each use so results
     * do not pile up.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    private Context context;
    private Handler handler;


    /**
     * rootView starts as this view, so onFinishInflate can bind children declared inside it in
     * XML.
     */
    public HPMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = this;
        this.context = context;
        handler = new Handler(new WeakReference<HPMediaController>(this));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (rootView != null) {
            initRootView(rootView);
        }
    }

    /**
     * Only logs layout changes of the anchor view. setAnchorView moves the listener from the old
     * anchor to the new one.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Log.d("LIVELINK_SDK", "Layout changed", null);
                }
            };

    public void setMediaPlayer(HPVideoView hpVideoView) {
        this.hpVideoView = hpVideoView;
    }

    /**
     * Replaces all current children with a freshly inflated media_controller layout that fills
     * this frame, which rebinds every view field through createRootView. A null view only detaches
     * the listener from the old anchor.
     */
    public void setAnchorView(View view) {

        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }

        anchorView = view;
        if (anchorView != null) {
            anchorView.addOnLayoutChangeListener(mLayoutChangeListener);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = createRootView();
        addView(v, frameParams);
    }

    protected View createRootView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setAnchorView attaches it with MATCH_PARENT params.
        rootView = inflater.inflate(R.layout.media_controller, null);
        initRootView(rootView);
        return rootView;
    }

    private void initRootView(View v) {
        // The seek bar gets the seek listener and a 0..1000 range. The seek bar and time views may
        // be absent, and later updates check each for null.
        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            progressBar.setMax(PROGRESS_BAR_MAX);
        }

        endTime = (TextView) v.findViewById(R.id.video_duration);
        currentTime = (TextView) v.findViewById(R.id.time_current);
        enableFullscreenButton = (ImageButton) v.findViewById(R.id.enable_fullscreen_button);
        disableFullscreenButton = (ImageButton) v.findViewById(R.id.disable_fullscreen_button);

        // Both fullscreen buttons run the same listener, which toggles fullscreen on the video
        // view. Which of the two is visible is set by showEnableFullscreenButton and
        // showDisableFullscreenButton.
        if (enableFullscreenButton != null) {
            enableFullscreenButton.setOnClickListener(createFullscreenButtonClickListener());
            enableFullscreenButton.requestFocus();
        }

        if (disableFullscreenButton != null) {
            disableFullscreenButton.setOnClickListener(createFullscreenButtonClickListener());
            disableFullscreenButton.requestFocus();
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private View.OnClickListener createFullscreenButtonClickListener() {
        return new View.OnClickListener() {

            public void onClick(View v) {
                hpVideoView.toggleFullscreen();
            }

        };
    }

    /**
     * Used by HPVideoView after leaving fullscreen, so only the button that enters fullscreen
     * stays visible. Both buttons must exist in the layout.
     */
    public void showEnableFullscreenButton() {
        disableFullscreenButton.setVisibility(View.GONE);
        enableFullscreenButton.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart used after entering fullscreen.
     */
    public void showDisableFullscreenButton() {
        enableFullscreenButton.setVisibility(View.GONE);
        disableFullscreenButton.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes time and progress before becoming visible so stale values never show. It then
     * raises this view above its siblings, restores the system UI, picks play or pause from the
     * current state, and starts the refresh loop with an immediate SHOW_PROGRESS.
     */
    public void show() {
        setProgress();
        setVisibility(View.VISIBLE);
        bringToFront();
        isShowing = true;
        hpVideoView.showSystemUI();

        if (hpVideoView.isPlaying()) {
            showPauseButton();
        } else {
            showPlayButton();
        }
        handler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void hide() {

        // Removing pending ticks stops the refresh loop. The buttons are hidden even when the bar
        // was not showing.
        if (isShowing) {
            try {
                handler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException e) {
                Log.w("LIVELINK_SDK", "already removed", e);
            }
            isShowing = false;
        }

        setVisibility(View.GONE);

        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
    }

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour on. 65000 ms gives 01:05. 3725000
     * ms gives 3725 s = 1 h, 2 min, 5 s, so 1:02:05. Partial seconds are truncated.
     */
    private CharSequence stringForTime(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % SECONDS_PER_MINUTE;
        int minutes = (totalSeconds / SECONDS_PER_MINUTE) % SECONDS_PER_MINUTE;
        int hours = totalSeconds / SECONDS_PER_HOUR;

        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Pushes the current position, duration and buffer level into the seek bar and text views, and
     * returns the position in ms. It does nothing while dragging, so the thumb stays where the
     * user holds it.
     */
    private int setProgress() {

        if (hpVideoView == null || isDragging) {
            return 0;
        }

        int position = hpVideoView.getCurrentPosition();
        int duration = hpVideoView.getDuration();

        if (progressBar != null) {
            if (duration > 0) {
                // Computed in long because 1000 * position overflows int past about 35 minutes.
                // For example, 30000 ms of 120000 gives 250. A duration of 0 or less leaves the
                // primary progress unchanged.
                long pos = PROGRESS_BAR_MAX * (long) position / duration;
                progressBar.setProgress((int) pos);
            }

            int percent = hpVideoView.getBufferPercentage();
            // Scales the 0..100 buffer percentage to the bar, so 40% becomes 400.
            progressBar.setSecondaryProgress(percent * PROGRESS_BAR_MAX / 100);
        }

        if (endTime != null) {
            endTime.setText(stringForTime(duration));
        }

        if (currentTime != null) {
            currentTime.setText(stringForTime(position));
        }

        return position;
    }

    /**
     * Drag handling. Starting to track shows the bar and suspends both the refresh loop and the
     * auto-hide timer. Each user move seeks immediately, and stopping resumes both.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show();
            // isDragging is set after show(), so show's setProgress still runs once. The tick that
            // show just queued is then removed before it can run.
            isDragging = true;
            hpVideoView.cancelNavigationHider();
            handler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress are ignored, so programmatic updates never seek.
            if (!fromuser) {
                return;
            }

            // Maps the bar back to ms in long arithmetic: progress 250 on a 120000 ms video seeks
            // to 30000.
            long newPosition = ((long) hpVideoView.getDuration() * progress) / PROGRESS_BAR_MAX;
            hpVideoView.seekTo((int) newPosition);

            if (currentTime != null) {
                currentTime.setText(stringForTime((int) newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isDragging = false;
            // Clearing isDragging first lets setProgress refresh the bar before the loop restarts.
            setProgress();
            hpVideoView.scheduleNavigationHider();
            handler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {

        // The seek bar is disabled together with this view, because disabling a parent does not
        // disable its children.
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    public void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * callOnClick runs whatever listener the caller attached to the supplied button; the
     * controller attaches none of its own.
     */
    public void clickPauseButton() {
        pauseButton.callOnClick();
    }

    public void clickPlayButton() {
        playButton.callOnClick();
    }

    public void setPlayButton(View playButton) {
        this.playButton = playButton;
    }

    public void setPauseButton(View pauseButton) {
        this.pauseButton = pauseButton;
    }
}
