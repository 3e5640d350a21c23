/*
 * Runs one HTTP request per AsyncTask: the network work happens on a background thread, and the
 * outcome is passed to the handler on the main thread. The task makes at most two attempts. It
 * follows permanent redirects without using up an attempt and reads a body only for a 200
 * response. The task's fields carry state from doInBackground to onPostExecute, so one task
 * instance serves exactly one request.
 */
package com.hp.linkreadersdk.api;

import android.os.AsyncTask;

import com.hp.linkreadersdk.Header;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.holders.ExecutorHolder;
import com.hp.linkreadersdk.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class LinkHttpClient {

    /**
     * Starts the task on AsyncTask's default executor.
     */
    public static AsyncTask<Void, Void, LinkHttpResponse> execute(String endpointUrl, String methodType, List<Header> headers, HttpResponseHandler httpResponseHandler) {
        HttpClientTask httpClientTask = new HttpClientTask(endpointUrl, methodType, headers, httpResponseHandler);
        httpClientTask.execute();

        return httpClientTask;
    }

    public static AsyncTask<Void, Void, LinkHttpResponse> executeOnExecutor(String endpointUrl, String methodType, List<Header> headers, HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) {
        HttpClientTask httpClientTask = new HttpClientTask(endpointUrl, methodType, headers, httpResponseHandler);
        // When no holder is supplied, the shared AsyncTask thread pool is used, so requests can
        // run in parallel.
        Executor executor = executorHolder == null ? AsyncTask.THREAD_POOL_EXECUTOR : executorHolder.getExecutor();
        httpClientTask.executeOnExecutor(executor);

        return httpClientTask;
    }

    private static class HttpClientTask extends AsyncTask<Void, Void, LinkHttpResponse> {

        private String endpointUrl;
        private String methodType;
        /**
         * Body text of a 200 response; it stays null when no attempt received one.
         */
        private String jsonString;
        private List<Header> headers;
        private HttpResponseHandler httpResponseHandler;
        /**
         * Holds the last exception thrown by an attempt; a later attempt does not clear it.
         */
        private Exception exceptionError = null;
        private int responseCode;
        private boolean wasSuccessful = true;
        private Map<String, List<String>> responseHeaders;

        // internal
        private static int NUMBER_OF_RETRIES = 2;
        private static final int MAX_REDIRECTS = 20;
        /**
         * Once set to false by a redirect, Authorization is left out of every later request this
         * task makes.
         */
        private boolean sendAuthorization = true;

        private HttpClientTask(String endpointUrl, String methodType, List<Header> headers, HttpResponseHandler httpResponseHandler) {
            this.methodType = methodType;
            this.headers = headers;
            this.httpResponseHandler = httpResponseHandler;
            this.endpointUrl = endpointUrl;
        }

        /**
         * Returns the text after "charset" plus one character in the first header value that
         * contains it. For example, "text/html; charset=UTF-8" skips 7+1 characters after the tag
         * and yields "UTF-8". If no value contains the tag, the result is null.
         */
        private String getCharsetFromHeaders(Map<String, List<String>> headers) {
            String charset = null;

            Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
            for (Map.Entry<String, List<String>> headVal : entries) {
                if (headVal.getValue() == null) {
                    continue;
                }

                for (String val : headVal.getValue()) {
                    String valToLower = val.toLowerCase();
                    int charsetTag = valToLower.indexOf("charset");
                    if (charsetTag > -1) {
                        charset = val.substring(charsetTag + "charset".length() + 1);
                        break;
                    }
                }

                if (charset != null) {
                    break;
                }
            }

            return charset;
        }

        @Override
        protected LinkHttpResponse doInBackground(Void... params) {
            HttpURLConnection urlConnection;
            // Set to false once a response is handled without a redirect, so exceptions are the
            // only thing that cause a second attempt.
            boolean retry = true;
            int redirects = 0;

            for (int i = 0; i < NUMBER_OF_RETRIES && retry; i++) {
                urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(endpointUrl).openConnection();
                    urlConnection.setRequestMethod(methodType);

                    // Add specific headers
                    if (headers != null) {
                        for (Header h : headers) {
                            if (!sendAuthorization && LinkAPIConstants.Headers.AUTHORIZATION_HEADER.equalsIgnoreCase(h.getName())) {
                                continue;
                            }
                            urlConnection.setRequestProperty(h.getName(), h.getValue());
                        }
                    }

                    // getResponseCode sends the request and waits for the status line.
                    responseCode = urlConnection.getResponseCode();
                    responseHeaders = urlConnection.getHeaderFields();

                    // The body is read only for 200. Other codes leave jsonString as it was and
                    // mark the attempt unsuccessful.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        wasSuccessful = true;

                        InputStream inputStream = urlConnection.getInputStream();
                        jsonString = Utils.inputStreamToString(inputStream, getCharsetFromHeaders(responseHeaders));
                        inputStream.close();
                    } else {
                        wasSuccessful = false;
                    }

                    // Follow a permanent redirect without using up an attempt
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM && redirects < MAX_REDIRECTS) {
                        URL currentUrl = new URL(endpointUrl);
                        URL targetUrl = new URL(currentUrl, urlConnection.getHeaderField("Location"));
                        // A change of host or scheme drops the Authorization header so the token
                        // is not sent to the new destination.
                        if (!targetUrl.getHost().equalsIgnoreCase(currentUrl.getHost())
                                || !targetUrl.getProtocol().equalsIgnoreCase(currentUrl.getProtocol())) {
                            sendAuthorization = false;
                        }
                        redirects++;
                        // Undoes the loop increment so the redirect does not count as an attempt.
                        // For example, i stays 0 across each redirect. After 20 redirects, a
                        // further 301 ends the loop with that code.
                        i--;
                        endpointUrl = targetUrl.toString();
                    } else {
                        retry = false;
                    }
                } catch (Exception e) {
                    wasSuccessful = false;
                    exceptionError = e;
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        // Each attempt closes its own connection, including when redirecting.
                        urlConnection.disconnect();
                    }
                }
            }

            // The response carries the final URL after redirects, the last status and headers, the
            // body if any, and the last exception.
            return new LinkHttpResponse(endpointUrl, responseHeaders, responseCode, jsonString, exceptionError);
        }

        @Override
        protected void onPostExecute(LinkHttpResponse linkHttpResponse) {
            if (httpResponseHandler != null) {
                if (!wasSuccessful) {
                    if (exceptionError != null) {
                        // A failure with a recorded exception is reported as an exception;
                        // otherwise the non-200 status code is passed on.
                        httpResponseHandler.onException(exceptionError);
                    } else {
                        httpResponseHandler.onResponseCode(responseCode);
                    }
                } else {
                    httpResponseHandler.onSuccess(linkHttpResponse);
                }
            }
        }
    }
}
