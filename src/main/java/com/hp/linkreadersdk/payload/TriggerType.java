package com.hp.linkreadersdk.payload;

/**
 * Kind of mark a payload was read from.
 */
public enum TriggerType {
    QRCODE,
    WATERMARK
}
