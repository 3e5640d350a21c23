package com.hp.linkreadersdk.resolver.qrcode;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder;
import com.hp.linkreadersdk.resolver.gson.QRCodeResolverDomains;
import com.hp.linkreadersdk.resolver.gson.WhitelistResultAdapter;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import javax.inject.Inject;

/**
 * Downloads the lists of valid URL domains for QR code payloads in the background and stores them.
 */
public class QRCodeResolverDomainDownloader {

    private final QRCodeDomainExecutorHolder qrCodeDomainExecutorHolder;

    private Context context;

    // Indicates if the latest update processed a new domain list or not.
    private boolean updated = false;

    /***
     * Gets the result of the last download. Must be called after the result is ready to be checked.
     * @return Whether the last download stored a new domain list.
     */
    public boolean isUpdated() {
        return updated;
    }

    @Inject
    public QRCodeResolverDomainDownloader(QRCodeDomainExecutorHolder qrCodeDomainExecutorHolder,
                                          Context context) {
        this.qrCodeDomainExecutorHolder = qrCodeDomainExecutorHolder;
        this.context = context;
    }

    /**
     * Starts downloading the domain lists in the background and stores them when they arrive.
     */
    public void dispatchUpdateDomainsTask() {
        // Cleared before the request so that isUpdated() reports on this run only; a failed or
        // empty run leaves it false.
        updated = false;
        // Dispatches the background thread.
        LinkHttpCalls.getPortalDomains(new HttpResponseHandler() {
            @Override
            public void onSuccess(LinkHttpResponse response) {
                // The adapter-aware Gson instance is needed to map the response body onto
                // QRCodeResolverDomains.
                Gson gson = WhitelistResultAdapter.getGson();
                QRCodeResolverDomains qrCodeResolverDomains = gson.fromJson(response.getBody(), QRCodeResolverDomains.class);
                // A list is stored only when the body parsed and holds resolver domains; the
                // second list may still be null.
                if (qrCodeResolverDomains != null && qrCodeResolverDomains.getResolverDomains() != null) {
                    LinkReaderPreferences.setQrDomains(context,
                            qrCodeResolverDomains.getResolverDomains(), qrCodeResolverDomains.getStegasisDomains());
                    // Set on the executor's thread after the lists are stored, so a reader must
                    // wait for the task to finish before checking.
                    updated = true;
                }
            }

            // Status codes are ignored; only onSuccess stores anything.
            @Override
            public void onResponseCode(int responseCode) {
            }

            @Override
            public void onException(Exception e) {
                // Errors are only logged; the lists already in preferences stay as they were.
                Log.e(QRCodeResolverDomainDownloader.class.getSimpleName(), "Error downloading whitelist domains for QR Codes.", e);
            }
        }, qrCodeDomainExecutorHolder);
    }
}
