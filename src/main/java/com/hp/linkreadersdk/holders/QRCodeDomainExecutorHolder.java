/*
 * Adds no behaviour; its own type keeps the QR code domain executor separate.
 */
package com.hp.linkreadersdk.holders;

import java.util.concurrent.ExecutorService;

public class QRCodeDomainExecutorHolder extends ExecutorHolder {

    public QRCodeDomainExecutorHolder(ExecutorService executor) {
        super(executor);
    }
}
