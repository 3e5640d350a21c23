/*
 * Resolves a URL's MIME type off the main thread through MimeTypeResolver, with text/html as the
 * default. It then reports on the main thread: onError if an IOException or URISyntaxException was
 * recorded, otherwise onSuccess with the URL and type.
 */
package com.hp.linkreadersdk.resolver.mime;

import android.os.AsyncTask;

import com.hp.linkreadersdk.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;

public class MimeTypeResolveTask extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onSuccess(String url, String mimeType);

        void onError(Exception e);
    }

    private final String url;
    private MimeTypeResolver mimeTypeResolver;
    private final Listener listener;
    /**
     * Set in doInBackground and checked in onPostExecute. Null means success, even when the
     * resolved type itself is null.
     */
    private Exception error;

    public MimeTypeResolveTask(String url, Listener listener, MimeTypeResolver mimeTypeResolver) {
        this.url = url;
        this.mimeTypeResolver = mimeTypeResolver;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return mimeTypeResolver.resolveMimeType(url, MimeTypeResolver.DEFAULT_MIME_TYPE);
        } catch (IOException e) {
            setNetworkError(e);
        } catch (URISyntaxException e) {
            setUnexpectedError(e);
        }
        // Reached only after an error was stored, so onPostExecute takes the error branch.
        return null;
    }

    private void setNetworkError(IOException e) {
        logError(e);
        this.error = e;
    }

    private void setUnexpectedError(Exception e) {
        logError(e);
        this.error = e;
    }

    private void logError(Exception e) {
        Log.e("LIVELINK_SDK", "while resolving mime type", e);
    }

    @Override
    protected void onPostExecute(String mimeType) {
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onSuccess(url, mimeType);
        }
    }
}
