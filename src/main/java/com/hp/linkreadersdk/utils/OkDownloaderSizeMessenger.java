package com.hp.linkreadersdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.picasso.OkHttpDownloader;

import java.io.IOException;

/**
 * Picasso's downloader that posts the size of every loaded image on the bus, on the main thread,
 * where its subscribers (views and fragments) live, ahead of Picasso's delivery of that image.
 */
public class OkDownloaderSizeMessenger extends OkHttpDownloader {

    private final Bus bus;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public OkDownloaderSizeMessenger(Context context, Bus bus) {
        super(context);
        this.bus = bus;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Response response = super.load(uri, networkPolicy);
        final DownloadedSizeEvent event = new DownloadedSizeEvent((int) response.getContentLength(), uri.toString());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
        return response;
    }

    public static class DownloadedSizeEvent {
        private final int byteCount;
        private final String url;

        DownloadedSizeEvent(int byteCount, String url) {
            this.byteCount = byteCount;
            this.url = url;
        }

        public int getByteCount() {
            return byteCount;
        }

        public String getUrl() {
            return url;
        }
    }
}
