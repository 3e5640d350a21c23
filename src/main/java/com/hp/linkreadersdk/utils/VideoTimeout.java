package com.hp.linkreadersdk.utils;

import android.os.Handler;
import android.view.View;

/**
 * Gives a video a fixed time to start playing. If the client is still not playing when the time
 * is up, loading is stopped, the loading view is hidden and the fail view is shown.
 */
public class VideoTimeout {

    private static final long VIDEO_TIMEOUT_MILLIS = 15000;

    /**
     * The video player watched by the timeout.
     */
    public interface Client {
        boolean isVideoPlaying();

        void stopLoading();

        View getLoadingVideoProgressView();

        View getVideoFailView();

        Handler getViewHandler();
    }

    private final Client client;

    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (!client.isVideoPlaying()) {
                client.stopLoading();
                client.getLoadingVideoProgressView().setVisibility(View.GONE);
                client.getVideoFailView().setVisibility(View.VISIBLE);
            }
        }
    };

    public VideoTimeout(Client client) {
        this.client = client;
    }

    /**
     * Starts the timeout again from now; a check already pending is dropped.
     */
    public void startVideoTimeoutCheck() {
        cancelTimeout();
        client.getViewHandler().postDelayed(timeoutCheck, VIDEO_TIMEOUT_MILLIS);
    }

    public void cancelTimeout() {
        client.getViewHandler().removeCallbacks(timeoutCheck);
    }
}
