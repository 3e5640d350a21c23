/*
 * Holds a trigger type and value pair fixed at construction; either may be null, and the getters
 * return it as given.
 */
package com.hp.linkreadersdk.payload;

/**
 * Plain value holder for a scanned UID.
 */
public class LRUidBase implements LRUid {

    private final TriggerType type;
    private final String value;

    public LRUidBase(TriggerType type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public TriggerType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }
}
