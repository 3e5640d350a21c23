package com.talbemex.dms.internal;

import com.talbemex.dms.readers.DataDictionary;

/**
 * Called by ReaderNotify once the status listeners have been notified of a frame's metadata.
 */
public interface NotificationCompleteListener {
    void onStatusNotifyComplete(DataDictionary metadata);
}
