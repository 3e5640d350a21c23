package com.hp.linkreadersdk.resolver;

/**
 * Where a scanned payload came from.
 */
public enum PayloadSource {
    QR_CODE,
    WATERMARK,
    SDK
}
