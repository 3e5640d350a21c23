/*
 * Builds the requests the reader makes to remote services and hands them to LinkHttpClient. The
 * asynchronous calls deliver results through an HttpResponseHandler. The synchronous get,
 * getWithLppHeader and head start the same background task, then block the caller until it
 * finishes or 30 seconds pass. Only the resolver host depends on the environment chosen in
 * preferences. The other endpoints are fixed URLs.
 */
package com.hp.linkreadersdk.api;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;

import com.hp.linkreadersdk.AppUtils;
import com.hp.linkreadersdk.Header;
import com.hp.linkreadersdk.api.LinkAPIConstants.Headers;
import com.hp.linkreadersdk.http.HeaderFactory;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.holders.ExecutorHolder;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;
import com.hp.linkreadersdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkHttpCalls {

    /**
     * Resolves a scanned trigger id. The login flag, access token, Android device id and app id
     * are read here, so headers reflect preferences at call time. The result arrives through the
     * handler.
     */
    public static void resolveTriggerId(Context context, final String clientID, Location deviceLocation, final String triggerId, HttpResponseHandler httpResponseHandler) {
        boolean isGhostShopperLoggedin = LinkReaderPreferences.isGhostShopperLoggedIn(context);
        String accessToken = LinkReaderPreferences.getAccessToken(context);
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appId = AppUtils.getAppId(context);

        LPPType lppType = LPPType.fromPreferences(context);

        // The trigger id is concatenated into the query string. The request runs on AsyncTask's
        // default executor rather than a supplied one.
        LinkHttpClient.execute(lppType.getResolverUrl() + "/resolver/resolve?triggerid=" + triggerId, LinkAPIConstants.Calls.GET, buildHeaders(clientID, appId, deviceLocation, deviceId, isGhostShopperLoggedin, accessToken), httpResponseHandler);
    }

    public static void authorize(Context context, final String clientId, final String clientSecret, HttpResponseHandler httpResponseHandler) {
        // Delegates to the three-argument overload, passing context, client id and handler.
        authorize(context, clientId, httpResponseHandler);
    }

    public static void authorize(Context context, final String clientId, HttpResponseHandler httpResponseHandler) {
        String url = "https://mylinks.linkcreationstudio.com/auth/v2/authorize_app";

        // Headers for this call come from HeaderFactory rather than buildHeaders.
        LinkHttpClient.execute(url, LinkAPIConstants.Calls.POST, HeaderFactory.buildHeaders(context, clientId, AppUtils.getAppId(context)), httpResponseHandler);
    }

    /**
     * Returns the running task so a caller can cancel it or wait on it. A null executor holder
     * means AsyncTask.THREAD_POOL_EXECUTOR.
     */
    public static AsyncTask<Void, Void, LinkHttpResponse> getIcons(HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) {
        String url = "https://www.linkcreationstudio.com/icons";

        return LinkHttpClient.executeOnExecutor(url, LinkAPIConstants.Calls.GET, null, httpResponseHandler, executorHolder);
    }

    /**
     * Same URL as getIcons but sends HEAD, so only the status and headers are fetched.
     */
    public static AsyncTask<Void, Void, LinkHttpResponse> headIcons(HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) {
        String url = "https://www.linkcreationstudio.com/icons";

        return LinkHttpClient.executeOnExecutor(url, LinkAPIConstants.Calls.HEAD, null, httpResponseHandler, executorHolder);
    }

    public static void getPortalDomains(HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) {
        String url = "https://mylinks.linkcreationstudio.com/qr_resolver_domains";

        LinkHttpClient.executeOnExecutor(url, LinkAPIConstants.Calls.GET, null, httpResponseHandler, executorHolder);
    }

    /*
        INTERNAL
     */

    private static List<Header> buildHeaders(String clientID, String appId, Location location, String deviceId, boolean isGhostShopperLoggedIn, String accessToken) {
        // Headers are added in a fixed order: encoding, accept, content type, user info, optional
        // bearer authorization, then scan context.
        List<Header> headers = new ArrayList<>();
        String version = "3.7.1";

        //Common headers
        headers.add(new Header(LinkAPIConstants.Headers.ACCEPT_ENCODING_HEADER, LinkAPIConstants.Headers.Values.IDENTITY));
        headers.add(new Header(LinkAPIConstants.Headers.ACCEPT_HEADER, LinkAPIConstants.Headers.Values.APPLICATION_JSON));
        headers.add(new Header(LinkAPIConstants.Headers.CONTENT_TYPE_HEADER, LinkAPIConstants.Headers.Values.APPLICATION_JSON));

        // Location is included only when available
        if (location != null) {
            // For example, this gives
            // "app=<clientID>,appID=<appId>,device_id=<id>,location=<lat>:<lon>,version=<version>".
            // Latitude and longitude are joined with a colon.
            headers.add(new Header(LinkAPIConstants.Headers.X_USER_INFO_HEADER,
                    String.format("app=%s,appID=%s,device_id=%s,location=%s:%s,version=%s",
                            clientID, appId, deviceId, location.getLatitude(), location.getLongitude(), version)));
        } else {
            headers.add(new Header(LinkAPIConstants.Headers.X_USER_INFO_HEADER,
                    String.format("app=%s,appID=%s,device_id=%s,version=%s", clientID, appId, deviceId, version)));
        }

        // If user is logged in
        if (isGhostShopperLoggedIn) {
            // The bearer header is added only when the stored login flag is set.
            headers.add(new Header(LinkAPIConstants.Headers.AUTHORIZATION_HEADER, LinkAPIConstants.Headers.AuthorizationTypes.AUTHORIZATION_TYPE_BEARER + accessToken));
        }

        // Scan Context
        try {
            // If building the JSON fails, the stack trace is printed and the request goes out
            // without the scan context header.
            headers.add(getScanContextHeader(appId, location, deviceId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headers;
    }

    /**
     * Produces
     * {"scanContext":{"location":{...},"deviceInfo":{"id":...,"type":"deviceId"},"appInfo":{"app":...}}}.
     * The location object is omitted when no location is known. Latitude and longitude are stored
     * as strings.
     */
    private static Header getScanContextHeader(String appId, Location deviceLocation, String deviceId) throws JSONException {
        JSONObject scanContextJson = new JSONObject();
        //location details
        if (deviceLocation != null) {
            JSONObject locationJson = new JSONObject();
            locationJson.put("latitude", Double.toString(deviceLocation.getLatitude()));
            locationJson.put("longitude", Double.toString(deviceLocation.getLongitude()));
            locationJson.put("source", "inferredByApp");
            scanContextJson.put("location", locationJson);
        }
        //Device info
        JSONObject deviceInfoJson = new JSONObject();
        deviceInfoJson.put("id", deviceId);
        deviceInfoJson.put("type", "deviceId");
        scanContextJson.put("deviceInfo", deviceInfoJson);
        //App Info
        JSONObject appInfoJson = new JSONObject();
        // The app id decides which of the two app labels is reported.
        appInfoJson.put("app", Utils.isLinkReaderApp(appId) ? "LinkReader" : "LinkReaderSDK");
        scanContextJson.put("appInfo", appInfoJson);
        //scanContextJsonObject
        JSONObject scanContextJsonObject = new JSONObject();
        scanContextJsonObject.put("scanContext", scanContextJson);

        // NO_WRAP keeps the Base64 output on one line. A line break inside a header value would
        // corrupt the request.
        String scanContextJsonObject64Encoded = Base64.encodeToString(scanContextJsonObject.toString().getBytes(), Base64.NO_WRAP);
        return new Header(Headers.X_SCAN_CONTEXT_HEADER, scanContextJsonObject64Encoded);
    }

    /*
        GET SYNC VERSIONS
     */

    private static LinkHttpResponse doHttpRequest(String url, String method, List<Header> headers, HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) throws IOException {
        // All synchronous calls share a 30000 ms (30 second) limit.
        return doHttpRequestWithTimeout(url, method, 30000, headers, httpResponseHandler, executorHolder);
    }

    private static LinkHttpResponse doHttpRequestWithTimeout(String url, String method, int timeoutMilliSeconds, List<Header> headers, HttpResponseHandler httpResponseHandler, ExecutorHolder executorHolder) throws IOException {
        LinkHttpResponse linkHttpResponse = null;

        // The response handler, when given, still runs through onPostExecute independently of the
        // blocking wait below.
        AsyncTask<Void, Void, LinkHttpResponse> linkHttpRequest = LinkHttpClient.executeOnExecutor(url, method, headers, httpResponseHandler, executorHolder);

        try {
            // Blocks the calling thread until the background request finishes or the timeout
            // elapses.
            linkHttpResponse = linkHttpRequest.get(timeoutMilliSeconds, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            // We want the final result to be IOException. This comes from InterruptedException/ExecutionException/TimeoutException
            t.printStackTrace();
            // Interruption, a failure inside the task and timeout are all reported to callers as
            // one IOException. The cause is only printed.
            throw new IOException("Unable to complete request.");
        }

        return linkHttpResponse;
    }

    public static LinkHttpResponse get(String url, ExecutorHolder executorHolder) throws IOException {
        // No headers and no handler are given, so only the returned response carries the outcome.
        return doHttpRequest(url, LinkAPIConstants.Calls.GET, null, null, executorHolder);
    }

    public static LinkHttpResponse getWithLppHeader(Context context, String url, ExecutorHolder executorHolder) throws IOException {

        List<Header> headers = new ArrayList<>();
        String version = "3.7.1";
        headers.add(new Header(Headers.ACCEPT_ENCODING_HEADER, Headers.Values.IDENTITY));
        headers.add(new Header(Headers.ACCEPT_HEADER, Headers.Values.APPLICATION_JSON));
        // The client applies headers with setRequestProperty, which replaces an existing value.
        // This later Accept value therefore replaces the JSON one.
        headers.add(new Header(Headers.ACCEPT_HEADER, Headers.Values.TEXT_HTML));
        // The user info is a fixed app tag plus the Android device id and a hard-coded version
        // string. It has no location.
        headers.add(new Header(Headers.X_USER_INFO_HEADER,
                String.format("app=UR,device_id=%s,version=%s",
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), version)));

        return doHttpRequest(url, LinkAPIConstants.Calls.GET, headers, null, executorHolder);
    }

    public static LinkHttpResponse head(String url, ExecutorHolder executorHolder) throws IOException {
        // Same as get but with HEAD, so the response body stays null.
        return doHttpRequest(url, LinkAPIConstants.Calls.HEAD, null, null, executorHolder);
    }
}
