/*
 * Authorizes the host app by client ID. The token goes into AuthTokenStore, and the service level
 * goes into preferences, where the capture managers' partner checks read it. The class also keeps
 * the client ID, an optional location and an SQR flag, and saves and restores the token and client
 * ID through a Bundle. The constructor registers on the bus and injects through the static graph,
 * so the graph must exist first.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.internal.auth.AuthTokenStore;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;
import com.squareup.otto.Bus;

/**
 * Handles client authorization and keeps the SDK's client state.
 */
public class LinkReaderManager {

    /**
     * Used only together with the fixed host package name to skip the network request.
     */
    private static final String LR_CLIENT_ID = "UR";
    private static final String CLIENT_ID = "CLIENT_ID";
    /**
     * Canned body that is parsed as if the server had returned it, which gives the PARTNER level.
     */
    private static final String SERVICE_LEVEL_PARTNER_RESPONSE = "{\"service_level\":\"partner\"}";

    /**
     * Empty until an authorization succeeds or state is restored.
     */
    private String clientId = "";
    private Context context;
    private AuthTokenStore authTokenStore;
    private LocationHolder locationHolder;
    private boolean sqrSupported = false;

    LinkReaderManager(final Context context, Bus bus, AuthTokenStore authTokenStore) {
        this.context = context;
        this.authTokenStore = authTokenStore;
        bus.register(this);
        Injector.getObjectGraph().inject(this);
    }

    // the client secret is ignored
    public void authorizeWithClientID(final String appCodeId, String deprecatedIgnore, final AuthenticationCallback callback, final Context context) {
        // The second argument is dropped.
        authorizeWithClientID(appCodeId, callback, context);
    }

    private void onAuthSuccess(final String appCodeId, final AuthenticationCallback callback, final Context context, String json) {
        // The token is stored whatever the level, so a DENIED result still makes isAuthorized
        // true.
        AuthTokenObject result = new Gson().fromJson(json, AuthTokenObject.class);
        authTokenStore.setAuthToken(result);

        // Any level other than "partner" (ignoring case) is stored as DENIED; for example,
        // {"service_level":"partner"} stores PARTNER.
        if(result.getServiceLevel().equalsIgnoreCase("partner")){
            LinkReaderPreferences.setServiceLevel(context, LinkReaderSDKServiceLevel.PARTNER.name());
        }else{
            LinkReaderPreferences.setServiceLevel(context, LinkReaderSDKServiceLevel.DENIED.name());
        }
        callback.onAuthenticationSuccess();
        // Set after the callback, so getClientID called inside onAuthenticationSuccess still
        // returns the earlier value.
        this.clientId = appCodeId;
    }

    public void authorizeWithClientID(final String appCodeId, final AuthenticationCallback callback, final Context context) {
        // A null or empty ID fails at once, with no request and no change to preferences.
        if (appCodeId == null || appCodeId.isEmpty()) {
            callback.onAuthenticationFailed(ErrorCode.API_KEY_INVALID);
            return;
        }

        // This shortcut calls onAuthSuccess directly, with no request and no domain download.
        if (context.getApplicationContext().getPackageName().equals("com.hp.link") && appCodeId.equals(LR_CLIENT_ID)){
            onAuthSuccess(appCodeId, callback, context, SERVICE_LEVEL_PARTNER_RESPONSE);
        }else{
            LinkHttpCalls.authorize(context, appCodeId, new HttpResponseHandler() {
                @Override
                public void onSuccess(LinkHttpResponse response) {
                    try{
                        onAuthSuccess(appCodeId, callback, context, response.getBody());
                    }catch (Exception e){
                        // Any exception from parsing or from the caller's callback is only printed
                        // and goes no further.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onResponseCode(int errorCode) {
                    // client errors deny the service
                    if (errorCode >= 400 && errorCode < 500) {
                        LinkReaderPreferences.setServiceLevel(context, LinkReaderSDKServiceLevel.DENIED.name());
                    }
                    callback.onAuthenticationFailed(ErrorCode.getErrorFromStatusCode(errorCode));
                }
                // called when connection error occured
                @Override
                public void onException(Exception exception) {
                    // NETWORK_ERROR does not count as DENIED, so the partner checks still let
                    // scanning go on.
                    LinkReaderPreferences.setServiceLevel(context, LinkReaderSDKServiceLevel.NETWORK_ERROR.name());
                    callback.onAuthenticationFailed(ErrorCode.CONNECTION_ERROR);
                }
            });

            // The domain update is dispatched on every network-path call, whatever the
            // authorization result.
            QRCodeResolverDomainDownloader domainDownloader = Injector.getObjectGraph().get(QRCodeResolverDomainDownloader.class);
            domainDownloader.dispatchUpdateDomainsTask();
        }
    }
    /**
     * Set location holder, which has latitude and longitude information.
     * Your app should fetch location to use your own business logic.
     *
     * @param locationHolder holder, which has location inside
     */
    public void setLocationHolder(LocationHolder locationHolder) {
        this.locationHolder = locationHolder;
    }

    /**
     * Returns location which was set by {@link LinkReaderManager#setLocationHolder(LocationHolder)} method
     *
     * @return LocationHolder, which was set by calling method {@link #setLocationHolder}
     */
    public LocationHolder getLocationHolder() {
        return locationHolder;
    }

    public String getClientID() {
        return clientId;
    }

    public String getVersion() {
        return AppUtils.getVersionName(context);
    }

    public boolean isAuthorized() {
        // Only the presence of a token counts; the service level plays no part here.
        return authTokenStore.hasAuthToken();
    }

    public boolean isSqrSupported() {
        return sqrSupported;
    }

    public void setSqrSupported(boolean sqrSupported) {
        this.sqrSupported = sqrSupported;
    }

    public void saveState(Bundle outState) {
        authTokenStore.saveToBundle(outState);
        // Stored under the same key that retrieveState reads.
        outState.putString(CLIENT_ID, clientId);
    }

    public void retrieveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            authTokenStore.restoreFromBundle(savedInstanceState);
            // A bundle without the key keeps the current clientId.
            if(savedInstanceState.getString(CLIENT_ID) != null){
                clientId = savedInstanceState.getString(CLIENT_ID);
            }
        }
    }
}
