package com.talbemex.dms.payload;

import androidx.annotation.NonNull;

/**
 * Remembers the last payload that was read so that repeated reads of the same payload can be told apart from new ones.
 */
public class PayloadCache
{
    /** Last payload seen */
    private Payload mLastPayload;


    /**
     * Reports if the current result should be treated as a new read based on if it matched the prior result.
     * The given payload becomes the new last payload.
     * @param payload The payload that was just read.
     * @return Returns true if the current read was new.
     */
    public boolean isNewRead(@NonNull Payload payload)
    {
        // On the first call, or the first after clearCache, mLastPayload is null and equals(null)
        // is false, so the read counts as new.
        boolean changed = ! payload.equals(mLastPayload);
        // Stored even when unchanged, so each read is compared only with the one just before it.
        mLastPayload = payload;
        return changed;
    }

    /**
     * Forgets the last payload, so the next read is always treated as new.
     */
    public void clearCache()
    {
        mLastPayload = null;
    }
}
