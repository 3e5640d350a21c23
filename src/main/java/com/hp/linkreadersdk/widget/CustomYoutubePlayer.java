/*
 * Shows a rich payoff's video as a preview image with a play button, then plays it in the embedded
 * player when the button is tapped or automatically. setUp must run first: it stores the views,
 * starts player initialization, registers on the bus and creates the timers and the VideoTimeout.
 * setUpForRichPayoff then extracts the video id, copies the autoplay and fullscreen flags and
 * loads the preview with Picasso. When initialization succeeds, the listener stores the player in
 * a static field shared by every instance, attaches the three player listeners and applies the
 * auto flags. Those listeners switch between the preview state and the visible player, time the
 * first load, and cancel the timeout on pause or error.
 */
package com.hp.linkreadersdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.common.base.Optional;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;
import com.hp.linkreadersdk.fragment.RichPayoffFragment;
import com.hp.linkreadersdk.resolver.FinishCallback;
import com.hp.linkreadersdk.utils.Log;
import com.hp.linkreadersdk.utils.OkDownloaderSizeMessenger;
import com.hp.linkreadersdk.utils.VideoTimeout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomYoutubePlayer extends YouTubePlayerFragment implements VideoTimeout.Client {

    private ImageView previewImage;
    private View loadingVideoProgressView;
    private View playButton;
    private FinishCallback contentTypeLoadedCallback;
    private RichLayoutPayoff lrRichPayoff;
    /**
     * Mirrors the fullscreen state reported by MyOnFullscreenListener, and is seeded from
     * autoFullscreen when the player initializes.
     */
    private boolean fullscreenMode = false;
    /**
     * Both auto flags are copied from the payoff in setUpForRichPayoff, and autoFullscreen is
     * cleared after the first onPlaying so later plays are not paused.
     */
    private boolean autoFullscreen = false;
    private boolean autoPlay = false;
    private Activity parentActivity;
    private Picasso picasso;
    /**
     * Started just before the Picasso request and stopped only in its success callback.
     */
    private Timer timeToLoadPreviewImage;
    /**
     * Started on the first onLoading and stopped on the first onPlaying, with isFirstPlay keeping
     * later loads out of the measurement.
     */
    public Timer timeToLoadVideo;
    private Bus bus;
    /**
     * Set in auto-fullscreen mode so that the preview callbacks, which can finish after the player
     * is set up, hide the play button again.
     */
    private boolean shouldHidePlayButton = false;
    private View failVideoView;
    /**
     * Posts and re-posts the fullscreen pause runnable, and is handed to VideoTimeout through
     * getViewHandler.
     */
    private Handler handler = new Handler();
    private VideoTimeout videoTimeout;
    private RichPayoffFragment richPayoffFragment;
    private String videoId;
    private YouTubePlayer.OnFullscreenListener onFullscreenListener;
    private static final String YOUTUBE_BASE_URL = "http://www.youtube.com/watch?v=";
    /**
     * Stays 0 until a bus event for the payoff's image URL arrives.
     */
    private int previewImageBytes = 0;
    private boolean isFirstPlay = true;

    /**
     * Static, so it is shared across instances: it is set on any successful initialization and
     * cleared by any instance's onDestroy.
     */
    private static YouTubePlayer youTubePlayer;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.black));
        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
        // The timeout check is cancelled on stop only when a player exists.
        if (youTubePlayer != null) {
            videoTimeout.cancelTimeout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the shared player is cleared, isVideoPlaying and stopLoading fall back to their null
        // paths, and any pending fullscreen pause runnable and video timeout are removed.
        youTubePlayer = null;
        handler.removeCallbacks(pauseFullscreenVideoBeforeStart);
        if (videoTimeout != null) {
            videoTimeout.cancelTimeout();
        }
        if (bus != null) {
            bus.unregister(this);
        }
    }

    public void setUp(ImageView previewImage, View loadingVideoProgressView, View playButton
            , Activity parentActivity, FinishCallback contentTypeLoadedCallback
            , YouTubePlayer.OnFullscreenListener onFullscreenListener, View failVideoView
            , RichPayoffFragment richPayoffFragment, Picasso picasso, Bus bus) {
        this.failVideoView = failVideoView;
        this.richPayoffFragment = richPayoffFragment;
        // The listener's success path reads playButton, contentTypeLoadedCallback and the auto
        // flags, so those must be set before it fires.
        initialize(parentActivity.getString(R.string.youtube_key), listener);
        this.parentActivity = parentActivity;
        this.previewImage = previewImage;
        this.loadingVideoProgressView = loadingVideoProgressView;
        this.playButton = playButton;
        this.playButton.setOnClickListener(createPlayClickListner());
        this.contentTypeLoadedCallback = contentTypeLoadedCallback;
        this.onFullscreenListener = onFullscreenListener;
        timeToLoadPreviewImage = new Timer();
        this.picasso = picasso;
        this.bus = bus;
        // Registration delivers DownloadedSizeEvent to imageDownloaded; onDestroy unregisters.
        this.bus.register(this);
        videoTimeout = new VideoTimeout(this);
        timeToLoadVideo = new Timer();
    }

    @Override
    public void onAttach(Activity activity) {
        // Caching the activity here lets getParentActivity return it even before setUp runs.
        this.parentActivity = activity;
        super.onAttach(activity);
    }

    private final YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                            YouTubePlayer player, boolean wasRestored) {
            if (player == null) throw new IllegalArgumentException("Null being passed as youtube player");
            youTubePlayer = player;

            youTubePlayer.setOnFullscreenListener(new MyOnFullscreenListener());
            youTubePlayer.setPlayerStateChangeListener(new MyPlayerStateChangeListener());
            youTubePlayer.setPlaybackEventListener(new MyPlaybackListener());

            // The preview image callbacks also call onFinish, so this callback can run more than
            // once per payoff.
            contentTypeLoadedCallback.onFinish();
            handleAutoplayAndAutofullscreen();
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider,
                                            YouTubeInitializationResult errorReason) {
        }
    };

    /**
     * Decides the start-up behaviour from the two flags. With autoPlay true, a simulated click
     * starts the timeout check and loads the video. With autoPlay false and autoFullscreen true,
     * the video is loaded directly, the play button stays hidden and the player goes fullscreen;
     * onPlaying then pauses it. With both false, only fullscreenMode is reset and the user must
     * tap play.
     */
    private void handleAutoplayAndAutofullscreen() {
        fullscreenMode = autoFullscreen;

        if (autoPlay) {
            // callOnClick runs the same listener as a tap, so the timeout check starts as well.
            playButton.callOnClick();
        }

        // This path loads the video without starting the timeout check.
        if (!autoPlay && autoFullscreen) {
            loadAndPlayVideo();
        }

        if (autoFullscreen) {
            shouldHidePlayButton = true;

            if (youTubePlayer != null) {
                try {
                    youTubePlayer.setFullscreen(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isVideoPlaying() {
        if (youTubePlayer != null) {
            return youTubePlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void stopLoading() {
        if (youTubePlayer != null) {
            try {
                youTubePlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        setFullscreenModeOff();
    }

    @Override
    public View getLoadingVideoProgressView() {
        return loadingVideoProgressView;
    }

    @Override
    public View getVideoFailView() {
        return failVideoView;
    }

    @Override
    public Handler getViewHandler() {
        return handler;
    }

    /**
     * Shows the player view and hides the preview before loading. A missing player is turned into
     * the same IllegalStateException the player may throw, so both cases restore the play button.
     */
    private void loadAndPlayVideo() {
        hidePlayButton();

        try {

            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(videoId);
            } else {
                throw new IllegalStateException("Null youtube player onClick listener.");
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            showPlayButton();//Display play button so the user starts the video again.
        }
    }

    private View.OnClickListener createPlayClickListner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoTimeout.startVideoTimeoutCheck();
                loadAndPlayVideo();
            }
        };
    }

    /**
     * Must follow setUp, because it uses failVideoView, picasso and loadingVideoProgressView.
     * getYoutubeVideoId throws IllegalArgumentException before any flag or listener is set if the
     * URL has no recognizable id.
     */
    public void setUpForRichPayoff(RichLayoutPayoff lrRichPayoff) {
        this.lrRichPayoff = lrRichPayoff;
        this.videoId = getYoutubeVideoId(lrRichPayoff);
        // Tapping the failure view hands the watch URL for this id to any app that handles
        // ACTION_VIEW.
        failVideoView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(YOUTUBE_BASE_URL+videoId);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(i);
            }
        });

        autoPlay = lrRichPayoff.isAutoplay();
        autoFullscreen = lrRichPayoff.isFullscreen();

        loadPreviewImage();
    }

    public int getPreviewImageBytes() {
        return previewImageBytes;
    }

    /**
     * Without an activity no request is made, so the loading view stays visible and this method
     * never calls onFinish.
     */
    private void loadPreviewImage() {
        loadingVideoProgressView.setVisibility(View.VISIBLE);
        if (getParentActivity() != null) {
            timeToLoadPreviewImage.start();
            RequestCreator imageRequest = picasso
                    .load(lrRichPayoff.getImageUrl());
            // Both outcomes end the loading state and, unless autoPlay is set, show the play
            // button. The preview timer is stopped only on success.
            imageRequest.into(previewImage, new Callback() {
                @Override
                public void onSuccess() {
                    timeToLoadPreviewImage.stop();
                    contentTypeLoadedCallback.onFinish();
                    loadingVideoProgressView.setVisibility(View.GONE);
                    if (!autoPlay) {
                        previewImage.setVisibility(View.VISIBLE);
                        showPlayButton();
                    }
                    // Checked last so that it overrides the play button shown by the !autoPlay
                    // branch when auto fullscreen is on.
                    if (shouldHidePlayButton) {
                        hidePlayButton();
                    }
                }

                @Override
                public void onError() {
                    contentTypeLoadedCallback.onFinish();
                    loadingVideoProgressView.setVisibility(View.GONE);
                    if (!autoPlay) {
                        previewImage.setVisibility(View.GONE);
                        showPlayButton();
                    }
                    if (shouldHidePlayButton) {
                        hidePlayButton();
                    }
                }
            });
        }
    }


    /**
     * Receives size events for every download on the bus and keeps only the one whose URL equals
     * the payoff's image URL, which requires setUpForRichPayoff to have run.
     */
    @Subscribe
    public void imageDownloaded(OkDownloaderSizeMessenger.DownloadedSizeEvent downloadedSizeEvent) {
        if (lrRichPayoff.getImageUrl().equals(downloadedSizeEvent.getUrl())) {
            previewImageBytes = downloadedSizeEvent.getByteCount();
        }
    }

    /**
     * Falls back to getActivity and caches the result, but can still return null while the
     * fragment is detached.
     */
    private Activity getParentActivity() {
        if (parentActivity != null) {
            return parentActivity;
        } else {
            parentActivity = getActivity();
            return parentActivity;
        }
    }

    public void showPlayButton() {
        setPlayerVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the player container up in the activity's layout by id, not in this fragment's view,
     * and does nothing when either is missing.
     */
    private void setPlayerVisibility(int visibility) {
        if (getParentActivity() != null) {
            View playerView = getParentActivity().findViewById(R.id.fragment_youtube_player);
            if (playerView != null) {
                playerView.setVisibility(visibility);
            }
        }
    }

    public void hidePlayButton() {
        setPlayerVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Group 2 holds the characters after the last recognized prefix, up to the first '#', '&' or
     * '?'; the greedy leading ".*" makes the last prefix in the string win. For text ending in
     * "&v=abc123#t", group 2 is "abc123". An empty group 2 is returned as an empty id rather than
     * throwing.
     */
    private String getYoutubeVideoId(RichLayoutPayoff richPayoff) {
        String videoId = null;
        String videoUrl = richPayoff.getUrl();
        String pattern = "^.*(youtu.be\\/|youtube.com\\/v\\/|youtube.com\\/.*u\\/\\w\\/|youtube.com\\/embed\\/|youtube.com\\/watch\\?v=|ytscreeningroom\\?v=|\\&v=)([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(videoUrl);

        if (matcher.find()) {
            videoId = matcher.group(2);
        }

        if (videoId == null) {
            throw new IllegalArgumentException("Unable to fetch videoId from payoff content URL: " + videoUrl);
        }

        return videoId;
    }

    /**
     * Uses the same pattern as getYoutubeVideoId but returns absent instead of throwing when there
     * is no match.
     */
    public Optional<String> getIdFromUrl(String url) {
        String pattern = "^.*(youtu.be\\/|youtube.com\\/v\\/|youtube.com\\/.*u\\/\\w\\/|youtube.com\\/embed\\/|youtube.com\\/watch\\?v=|ytscreeningroom\\?v=|\\&v=)([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            return Optional.of(matcher.group(2));
        }

        return Optional.absent();
    }

    /**
     * Forwards the change to the listener passed to setUp, then records it in fullscreenMode.
     */
    private class MyOnFullscreenListener implements YouTubePlayer.OnFullscreenListener {
        @Override
        public void onFullscreen(boolean _isFullScreen) {
            if (onFullscreenListener != null) {
                onFullscreenListener.onFullscreen(_isFullScreen);
            }
            fullscreenMode = _isFullScreen;
        }

    }

    public boolean isFullScreenMode() {
        return fullscreenMode;
    }

    /**
     * Polls every 200 ms until the player reports that it is playing, then pauses it once and
     * cancels the timeout without rescheduling. onPaused and onDestroy remove any pending run.
     */
    private Runnable pauseFullscreenVideoBeforeStart = new Runnable() {
        @Override
        public void run() {
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                try {
                    youTubePlayer.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                videoTimeout.cancelTimeout();
            } else if (handler != null) {
                handler.postDelayed(pauseFullscreenVideoBeforeStart, 200);
            }

        }
    };

    private class MyPlaybackListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            if(isFirstPlay){
                timeToLoadVideo.stop();
                isFirstPlay = false;
            }
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onPlaying");

            // Auto fullscreen without autoplay: the video is paused right after it starts, and the
            // flag is cleared so later plays run normally. The coins container is hidden, and the
            // cast assumes that view exists in the activity.
            if (autoFullscreen && !autoPlay) {
                handler.post(pauseFullscreenVideoBeforeStart);
                autoFullscreen = false;

                CoinsLayout coins = (CoinsLayout) parentActivity.findViewById(R.id.coins_container);
                coins.setVisibility(View.INVISIBLE);
                coins.forceLayout();
            }
        }

        @Override
        public void onPaused() {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onPaused");
            // A pause from any source drops the pending pause poll and stops the timeout check.
            handler.removeCallbacks(pauseFullscreenVideoBeforeStart);
            if (videoTimeout != null) {
                videoTimeout.cancelTimeout();
            }
        }

        @Override
        public void onStopped() {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onStopped");
        }

        @Override
        public void onBuffering(boolean b) {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onBuffering");
        }

        @Override
        public void onSeekTo(int i) {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onSeekTo");
        }
    }

    /**
     * Only asks the player to leave fullscreen; fullscreenMode changes when MyOnFullscreenListener
     * reports the change.
     */
    public void setFullscreenModeOff() {
        if (youTubePlayer != null) {
            try {
                youTubePlayer.setFullscreen(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
            if (isFirstPlay) {
                timeToLoadVideo.start();
            }
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onLoading");
        }

        @Override
        public void onLoaded(String s) {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onLoaded");

        }

        @Override
        public void onAdStarted() {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onAdStarted");
        }

        @Override
        public void onVideoStarted() {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "onVideoStarted");
        }

        @Override
        public void onVideoEnded() {
            // When playback ends, the preview and play button come back and the player leaves
            // fullscreen.
            showPlayButton();
            setFullscreenModeOff();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            Log.i(CustomYoutubePlayer.class.getSimpleName(), "Error playing video");
            // The failure view is shown, and its click handler from setUpForRichPayoff opens the
            // video externally.
            failVideoView.setVisibility(View.VISIBLE);

            if (videoTimeout != null) {
                videoTimeout.cancelTimeout();
            }
        }
    }

}
