/*
 * Shows a payoff's video inside a fragment: a preview image loads first, then playback starts on a
 * play press or through autoplay, and the view switches among preview, loading, failure and
 * playing states. setUp must run before setUpForRichPayoff, because it stores the helper views,
 * timers, bus registration and listeners that later calls use. isFirstPlay decides whether play
 * sets the video path and waits for prepare, or resumes the existing player. seekTo holds the
 * position captured on pause and applied again when the player is prepared. Completion resets both
 * and restores the saved height. The fullscreen hooks hide the fragment's title and coins
 * container and change window flags.
 */
package com.hp.linkreadersdk.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;
import com.hp.linkreadersdk.fragment.RichPayoffFragment;
import com.hp.linkreadersdk.resolver.FinishCallback;
import com.hp.linkreadersdk.utils.OkDownloaderSizeMessenger;
import com.hp.linkreadersdk.utils.VideoTimeout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RichPayoffVideoView extends HPVideoView implements VideoTimeout.Client {

    private static final String VIDEO_TYPE = "video/*";

    private ImageView previewImage;
    private View loadingVideoProgressView;
    private View videoFailView;
    private View playButton;
    private View pauseButton;
    private View coverViewTop;
    private View coverViewBottom;
    /**
     * Byte count reported by a download event whose URL equals richPayoffImageURL; it stays 0
     * until such an event arrives.
     */
    private int previewImageBytes;
    /**
     * Height saved by matchParentHeight before the view is stretched, and put back by
     * setDefaultHeight on completion.
     */
    private int defaultHeight;
    /**
     * Stays true until buffering ends or the first frame renders, and becomes true again on
     * completion; playVideo uses it to choose between setVideoPath and start.
     */
    private boolean isFirstPlay = true;

    private boolean autoplay;
    private boolean startInFullscreen;
    private Picasso picasso;
    private RichPayoffFragment richPayoffFragment;
    private String videoUrl;
    private VideoTimeout videoTimeout;
    private Handler handler;
    /**
     * Playback position saved by pause only while playing; it is reset to 0 on completion.
     */
    private int seekTo;
    private Timer timeToLoadVideo;
    private Timer timeToLoadPreviewImage;
    private Bus bus;


    public RichPayoffVideoView(Context context) {
        super(context);
    }

    public RichPayoffVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichPayoffVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUp(ImageView previewImage, View loadingVideoProgressView, View playButton, View pauseButton,
                      View coverViewTop, View coverViewBottom, RichPayoffFragment richPayoffFragment,
                      View videoFailView, Picasso picasso, Bus bus) {
        this.previewImage = previewImage;
        this.loadingVideoProgressView = loadingVideoProgressView;
        this.richPayoffFragment = richPayoffFragment;
        this.coverViewTop = coverViewTop;
        this.coverViewBottom = coverViewBottom;
        this.videoFailView = videoFailView;

        this.playButton = playButton;
        this.pauseButton = pauseButton;
        timeToLoadPreviewImage = new Timer();
        timeToLoadVideo = new Timer();
        this.picasso = picasso;
        this.bus = bus;

        // Registration lets downloadedEvent receive size events; onDetachedFromWindow unregisters.
        this.bus.register(this);

        videoTimeout = new VideoTimeout(this);
        addListeners();

        this.setFocusable(true);

        // createMediaController reads richPayoffFragment and the play and pause buttons, so those
        // fields are assigned above.
        getMediaController();
    }

    public void setUpForRichPayoff(RichLayoutPayoff richPayoff, final FinishCallback contentTypeLoadedCallback) {
        videoUrl = richPayoff.getUrl();
        autoplay = richPayoff.isAutoplay();
        startInFullscreen = richPayoff.isFullscreen();

        videoFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoUrl), VIDEO_TYPE);
                getContext().startActivity(intent);
            }
        });

        if (startInFullscreen) {
            setFullscreenModeOn();
        }

        // The caller's callback runs before autoplay begins, so the payoff counts as loaded even
        // while the video is still loading.
        loadRichPayoffImage(richPayoff, new FinishCallback() {
            @Override
            public void onFinish() {
                contentTypeLoadedCallback.onFinish();
                if (autoplay) {
                    playVideo();
                }
            }
        });
    }

    public RichPayoffFragment getRichPayoffFragment() {
        return richPayoffFragment;
    }

    @Override
    public void resume() {
        super.resume();

        // Only after playback has begun: showVideoPlayer hides the preview image, then
        // showPreviewImage makes it visible again, so the paused player sits under the preview
        // with the play button showing.
        if (!isFirstPlay) {
            showVideoPlayer();
            loadingVideoProgressView.setVisibility(GONE);
            mediaController.showPlayButton();
            showPreviewImage();
            setBackgroundColor(getResources().getColor(R.color.video_background));
        }
    }

    @Override
    public void stopPlayback() {
        // Also leaves fullscreen and swaps the player back to the preview and play button.
        super.stopPlayback();
        setFullscreenModeOff();
        hideVideoPlayer();
    }

    @Override
    public void pause() {
        // A pause during loading (not yet playing) keeps the previous seekTo and leaves the
        // timeout check running.
        if (isPlaying()) {
            videoTimeout.cancelTimeout();
            seekTo = getCurrentPosition();
        }
        super.pause();
    }

    private void showLoadingVideoView() {
        // Skipped when the failure view is showing or the video is already playing, so the spinner
        // never covers an error or a running video.
        if (videoTimeout != null && videoFailView.getVisibility() != VISIBLE && !isPlaying()) {
            ViewGroup.LayoutParams videoLayout = getLayoutParams();
            ViewGroup.LayoutParams loadingLayout = loadingVideoProgressView.getLayoutParams();
            // The overlay is given the video's layout size so it covers the player exactly.
            loadingLayout.height = videoLayout.height;
            loadingLayout.width = videoLayout.width;
            loadingVideoProgressView.setLayoutParams(loadingLayout);

            loadingVideoProgressView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected HPMediaController createMediaController() {
        // The controller is looked up in the fragment's view, so the fragment must already have a
        // view.
        HPMediaController mediaController = (HPMediaController) richPayoffFragment.getView()
                .findViewById(R.id.richpayoff_video_controller);
        mediaController.setPlayButton(playButton);
        mediaController.setPauseButton(pauseButton);
        return mediaController;
    }

    public int getPreviewImageBytes() {
        return previewImageBytes;
    }

    private void loadRichPayoffImage(RichLayoutPayoff richPayoff, final FinishCallback contentTypeLoadedCallback) {
        // With no image URL, loading counts as finished at once and, without autoplay, only the
        // play button shows.
        if (TextUtils.isEmpty(richPayoff.getImageUrl())) {
            contentTypeLoadedCallback.onFinish();
            if (!autoplay) {
                onRichPayoffImageError();
            }
        } else {
            // Measures how long the preview image takes to load; onSuccess stops it.
            timeToLoadPreviewImage.start();

            picasso.load(richPayoff.getImageUrl()).into(previewImage, new Callback() {
                @Override
                public void onSuccess() {
                    timeToLoadPreviewImage.stop();
                    contentTypeLoadedCallback.onFinish();
                    if (!autoplay) {
                        showPreviewImage();
                        getMediaController().showPlayButton();
                    }
                }

                @Override
                public void onError() {
                    contentTypeLoadedCallback.onFinish();
                    if (!autoplay) {
                        onRichPayoffImageError();
                    }
                }
            });

            // Stored so that downloadedEvent can match the size event for this image.
            richPayoffImageURL = richPayoff.getImageUrl();
        }
    }

    private String richPayoffImageURL = "";


    @Subscribe
    public void downloadedEvent(OkDownloaderSizeMessenger.DownloadedSizeEvent event) {
        // Other downloads through the same bus are ignored; only the preview image's size is kept.
        if (event.getUrl().equals(richPayoffImageURL)) {
            previewImageBytes = event.getByteCount();
        }
    }

    private void onRichPayoffImageError() {
        previewImage.setVisibility(GONE);
        getMediaController().showPlayButton();
    }

    private void addListeners() {
        pauseButton.setOnClickListener(createPauseButtonClickListener());
        playButton.setOnClickListener(createPlayButtonClickListener());

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                RichPayoffVideoView.this.onPrepared(mp);
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion returns the view to its initial state, so the next play sets the path
                // again and starts from 0 at the default height.
                videoFailView.setVisibility(View.GONE);
                stopPlayback();
                setDefaultHeight();

                setOnTouchListener(null);
                isFirstPlay = true;
                seekTo = 0;
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingVideoProgressView.setVisibility(View.GONE);
                videoFailView.setVisibility(View.VISIBLE);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

    }

    private void onPrepared(final MediaPlayer mp) {
        // The listener is installed on every prepare, because each setVideoPath creates a new
        // MediaPlayer.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Hide the loading view once buffering ends or the first frame is rendered
                if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) &&
                        loadingVideoProgressView.getVisibility() == VISIBLE) {
                    onReadyToStartPlaying();
                    // This is consumed only while the loading view is visible, so
                    // onReadyToStartPlaying runs once per loading phase.
                    return true;
                }
                return false;
            }
        });

        // Restores the position saved by pause, for example 12000 ms, after the player is prepared
        // again.
        if (seekTo > 0) {
            seekTo(seekTo);
        }
        // Later prepares do not start playback here; starting is left to playVideo's start().
        if (isFirstPlay) {
            mp.start();
        }
    }

    private void onReadyToStartPlaying() {
        // From now on, play presses resume with start() and do not reload the path.
        isFirstPlay = false;
        timeToLoadVideo.stop();

        // Saves the current height into defaultHeight before the player is stretched to the
        // parent's height.
        matchParentHeight();

        setOnTouchListener(onTouchListener);

        loadingVideoProgressView.setVisibility(GONE);
    }

    private void showPreviewImage() {
        previewImage.setVisibility(VISIBLE);
    }

    private OnClickListener createPlayButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        };
    }

    @Override
    public boolean isVideoPlaying() {
        return isPlaying();
    }

    @Override
    public void stopLoading() {
        setFullscreenModeOff();
        suspend();
    }

    @Override
    public View getLoadingVideoProgressView() {
        return loadingVideoProgressView;
    }

    @Override
    public View getVideoFailView() {
        return videoFailView;
    }

    @Override
    public android.os.Handler getViewHandler() {
        // The view's own handler exists only while the view is attached; otherwise a new Handler
        // is bound to the calling thread's looper.
        if (handler == null) {
            handler = RichPayoffVideoView.this.getHandler();
        }
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public void onParentFragmentStop() {
        // The null check covers a stop that arrives before setUp has created the timeout.
        if (videoTimeout != null) {
            videoTimeout.cancelTimeout();
        }
    }

    private void playVideo() {
        // The timeout check starts before loading, so a stalled first load or resume can still be
        // caught.
        videoTimeout.startVideoTimeoutCheck();
        getRichPayoffFragment().videoPlaybackStarted(isFirstPlay);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // Example: the first press sets the path and starts timeToLoadVideo; after a pause, the
        // next press calls start() and plays on from the paused position.
        if (isFirstPlay) {
            timeToLoadVideo.start();
            setVideoPath(videoUrl);
        } else {
            start();
        }
        // showVideoPlayer shows the loading overlay only when the video is not already playing.
        showVideoPlayer();
        requestFocus();
    }

    private OnClickListener createPauseButtonClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                // Stops the navigation hider so the system bars are not hidden while playback is
                // paused.
                cancelNavigationHider();
                getMediaController().showPlayButton();
            }
        };
    }

    /**
     * Restores the height saved by matchParentHeight and keeps the width matched to the parent.
     */
    private void setDefaultHeight() {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) getLayoutParams();
        videoParams.height = defaultHeight;
        videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(videoParams);

    }

    private void matchParentHeight() {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) getLayoutParams();
        defaultHeight = videoParams.height;
        videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(videoParams);
    }

    private void showVideoPlayer() {
        previewImage.setVisibility(View.GONE);
        getContentContainer().setBackgroundColor(getResources().getColor(R.color.video_background));
        getMediaController().hide();
        coverViewTop.setVisibility(View.VISIBLE);
        coverViewBottom.setVisibility(View.VISIBLE);
        showLoadingVideoView();
        setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showVideoPlayer: player and covers gone, preview and play button visible,
     * container background transparent.
     */
    private void hideVideoPlayer() {
        setVisibility(View.GONE);
        getContentContainer().setBackgroundColor(getResources().getColor(R.color.transparent));
        hideNavigation();
        coverViewTop.setVisibility(View.GONE);
        coverViewBottom.setVisibility(View.GONE);
        previewImage.setVisibility(View.VISIBLE);
        getMediaController().showPlayButton();
    }

    @Override
    protected void turnOnFullscreenRequested() {
        // Other payoff parts are hidden before the layout is resized, so the video can take the
        // whole window.
        hideOtherRichPayoffComponents();
        hideSystemUI();
        setLayoutSizeToFitFullscreen();
        setWindowToFullscreen();
        setFullscreenBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null) {
            bus.unregister(this);
        }
    }

    @Override
    protected void turnOffFullscreenRequested() {
        // The layout is rebuilt for the current orientation after the window flags are cleared;
        // landscape gets one more layout adjustment.
        showOtherRichPayoffComponents();
        removeFullscreenBackground();
        showSystemUI();
        setContentContainerOriginalLayoutParams();
        removeWindowFullscreenFlags();
        getRichPayoffFragment()
                .setupContentContainerLayoutByScreenOrientation(getResources().getConfiguration().orientation);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getRichPayoffFragment().setContentContainerLandscapeLayout();
        }
    }

    @Override
    public View getContentContainer() {
        // Looked up in the fragment's view on every call; it is not cached.
        return getRichPayoffFragment().getView().findViewById(R.id.content_container);
    }

    private void removeWindowFullscreenFlags() {
        getRichPayoffFragment().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void removeFullscreenBackground() {
        getRichPayoffFragment().getView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void setWindowToFullscreen() {
        getRichPayoffFragment().getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setFullscreenBackground() {
        getRichPayoffFragment().getView().setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    private void showOtherRichPayoffComponents() {
        getRichPayoffFragment().getView().findViewById(R.id.payoff_title).setVisibility(VISIBLE);
        getRichPayoffFragment().getView().findViewById(R.id.coins_container).setVisibility(VISIBLE);
    }

    private void hideOtherRichPayoffComponents() {
        getRichPayoffFragment().getView().findViewById(R.id.payoff_title).setVisibility(GONE);
        getRichPayoffFragment().getView().findViewById(R.id.coins_container).setVisibility(GONE);
    }

}
