package com.hp.linkreadersdk.utils;

import android.content.Context;

import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;

import javax.inject.Inject;

/**
 * Start-up work of the SDK that needs the object graph.
 */
public class InitializationOfSDK {

    @Inject
    QRCodeResolverDomainDownloader qrCodeResolverDomainDownloader;

    public InitializationOfSDK(Context context) {
        LinkReaderSDK.inject(this);
    }

    /**
     * Refreshes the stored QR resolver domain lists in the background.
     */
    public void initializeDomains() {
        qrCodeResolverDomainDownloader.dispatchUpdateDomainsTask();
    }
}
