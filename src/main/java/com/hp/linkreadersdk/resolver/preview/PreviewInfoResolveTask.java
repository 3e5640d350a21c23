/*
 * Background job that learns a URL's MIME type with a HEAD request and builds a PreviewInfo from
 * it. HTML pages are fetched with a GET and parsed by PreviewInfoResolver, JSON gives no result,
 * and any other type gives a URL-only preview. Failures are stored in fields during doInBackground
 * and sorted out in onPostExecute on the UI thread, which calls at most one Listener method.
 */
package com.hp.linkreadersdk.resolver.preview;

import android.content.Context;
import android.os.AsyncTask;

import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.utils.HttpStatusValidator;
import com.hp.linkreadersdk.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;

public class PreviewInfoResolveTask extends AsyncTask<Void, Void, PreviewInfo> {

    public interface Listener {
        void onPreviewInfoRetrieved(String url, PreviewInfo previewInfo);
        void onHttpResponseError(String url);
    }

    private final Listener listener;
    private PreviewInfoResolver previewInfoResolver;
    private MimeTypeResolver mimeTypeResolver;
    private String payloadUrl;
    private Exception error;
    private IllegalArgumentException illegalArgumentException;
    /**
     * Must be set whenever doInBackground returns a non-null result, because onPostExecute passes
     * its request URL to the listener.
     */
    private LinkHttpResponse response;
    private Context context;
    /**
     * Set only when the HTML page's GET comes back with an error status.
     */
    private boolean httpResponseError = false;

    public PreviewInfoResolveTask(String payloadUrl, Listener listener, PreviewInfoResolver previewInfoResolver, Context context, MimeTypeResolver mimeTypeResolver) {
        this.context = context;
        this.payloadUrl = payloadUrl;
        this.listener = listener;
        this.previewInfoResolver = previewInfoResolver;
        this.mimeTypeResolver = mimeTypeResolver;
    }

    @Override
    protected PreviewInfo doInBackground(Void... params) {
        try {
            // HEAD comes first, so non-HTML targets are classified without downloading their body.
            LinkHttpResponse headResponse = LinkHttpCalls.head(payloadUrl, null);
            String mimeType = mimeTypeResolver.resolveMimeType(headResponse);
            if (mimeTypeResolver.isHtmlMimeType(headResponse)) {

                if (response == null) {
                    // The static flag shared with PreviewInfoFragment chooses the GET that adds
                    // the LPP header, which also needs the context.
                    if(PreviewInfoFragment.isFromLPP){
                        response = LinkHttpCalls.getWithLppHeader(context, payloadUrl, null);
                    }else {
                        response = LinkHttpCalls.get(payloadUrl, null);
                    }
                }
                if (!HttpStatusValidator.isErrorStatus(response.getCode())) {
                    return previewInfoResolver.resolvePreviewInfo(response);
                } else {
                    httpResponseError = true;
                    return null;
                }
            }
            else if (mimeType.contains("application/json")) {
                return null;
            }
            // Keeps the HEAD response, so the listener receives its request URL along with a
            // preview built from the original payloadUrl and HEAD's type.
            this.response = headResponse;
            return PreviewInfo.fromUrlAndMimeType(payloadUrl, mimeType);
        } catch (URISyntaxException e) {
            setUnexpectedError(e);
        } catch (IOException e) {
            setNetworkError(e);
        } catch (IllegalArgumentException e) {
            setIllegalArgumentError(e);
        }
        return null;
    }

    private void setIllegalArgumentError(IllegalArgumentException e) {
        logError(e);
        illegalArgumentException = e;
    }

    private void setNetworkError(IOException e) {
        logError(e);
        error = e;
    }

    private void setUnexpectedError(Exception e) {
        logError(e);
        error = e;
    }

    private void logError(Exception e) {
        Log.e(PreviewInfoResolveTask.class.getSimpleName(), "while resolving mime type", e);
    }

    @Override
    protected void onPostExecute(PreviewInfo previewInfo) {
        // With no stored exception, a result goes to onPreviewInfoRetrieved, a null result after
        // an error status goes to onHttpResponseError, and any other null result calls nothing.
        // Any stored exception is only logged, and the listener is not called.
        if(error == null && illegalArgumentException == null) {
            if (shouldUpdateTitleAndIcon(previewInfo)) {
                listener.onPreviewInfoRetrieved(response.getRequestUrl(), previewInfo);
            } else if (httpResponseError) {
                listener.onHttpResponseError(payloadUrl);
            }
        } else {
            errorOccured();
        }
    }

    private void errorOccured() {
        if(error != null) {
            // URISyntaxException isn't an IOException, so it is logged as unexpected, while
            // network failures are logged as network errors.
            if (error instanceof IOException) {
                Log.e(PreviewInfoResolveTask.class.getSimpleName(), "Network Error:", error);
            } else {
                Log.e(PreviewInfoResolveTask.class.getSimpleName(), "Unexpected Error:", error);
            }
        } else if(illegalArgumentException != null) {
            Log.e(PreviewInfoResolveTask.class.getSimpleName(), "Illegal Argument Exception:", illegalArgumentException);
        }
    }

    private boolean shouldUpdateTitleAndIcon(PreviewInfo previewInfo) {
        return previewInfo != null;
    }
}
