/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerFragment, which no package registry
 * serves. A plain stand-in with no video service: its view is an empty frame, and its player keeps
 * the state the caller sets (the loaded video, playing or paused, fullscreen) and reports the
 * matching events to the caller's listeners on the main thread. Once the fragment is destroyed the
 * player is released and every call throws IllegalStateException.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayer.OnInitializedListener pendingListener;
    private StandInPlayer player;

    public YouTubePlayerFragment() {
    }

    /**
     * The player is handed over once the fragment has a view, as with a real player view.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (getView() != null) {
            reportInitialized();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        if (pendingListener != null) {
            reportInitialized();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.released = true;
            player = null;
        }
    }

    private void reportInitialized() {
        final YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        // The developer key is never checked, and wasRestored is always false here. The real
        // fragment initializes through the YouTube service with that key and reports true when it
        // restores a player.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new StandInPlayer();
                }
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    private class StandInPlayer implements YouTubePlayer {
        private YouTubePlayer.OnFullscreenListener fullscreenListener;
        private YouTubePlayer.PlayerStateChangeListener stateChangeListener;
        private YouTubePlayer.PlaybackEventListener playbackEventListener;
        private boolean released;
        private boolean playing;
        private boolean fullscreen;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void loadVideo(final String videoId) {
            checkNotReleased();
            playing = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateChangeListener != null) {
                        stateChangeListener.onLoading();
                        stateChangeListener.onLoaded(videoId);
                        stateChangeListener.onVideoStarted();
                    }
                    if (playbackEventListener != null) {
                        playbackEventListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (playing) {
                playing = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackEventListener != null) {
                            playbackEventListener.onPaused();
                        }
                    }
                });
            }
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return playing;
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            checkNotReleased();
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fullscreenListener != null) {
                            fullscreenListener.onFullscreen(fullscreen);
                        }
                    }
                });
            }
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            checkNotReleased();
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            checkNotReleased();
            stateChangeListener = listener;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            checkNotReleased();
            playbackEventListener = listener;
        }
    }
}
