package com.hp.linkreadersdk.payload;

/**
 * Read-only view of a scanned UID: its trigger type plus its value as text.
 */
public interface LRUid {

    /**
     * Returns the type that was resolved for this payload.
     */
    TriggerType getType();

    /**
     * Returns the UID being carried in this payload, as a String.
     * @return the UID value
     */
    String getValue();

}
