/*
 * Remembers one payload and when it was seen, and judges whether a later payload is a repeat to
 * suppress.
 */
package com.talbemex.dis.utils;

import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;

public class PayloadEntry {

    private static final int Timeout_Disabled = 0;

    private final Payload mPayload;
    private final long mTimestamp;
    private final long mTimeoutInterval;

    public PayloadEntry(Payload payload) {

        mPayload = payload;
        mTimestamp = System.currentTimeMillis();
        mTimeoutInterval = DMSDetectorView.PAYLOAD_TIMEOUT;
    }

    /**
     * A timeout of 0 disables suppression of repeated non-audio payloads; the other constructor
     * uses DMSDetectorView.PAYLOAD_TIMEOUT.
     */
    public PayloadEntry(Payload payload, long timeout) {
        mPayload = payload;
        mTimestamp = System.currentTimeMillis();
        mTimeoutInterval = timeout;
    }

    public boolean isNewPayload(Payload payload) {

        boolean newPayload = true;

        boolean samePayload = (mPayload.getPayloadString().compareToIgnoreCase(payload.getPayloadString()) == 0);

        // The stored entry's symbology decides. An audio entry treats any payload with the same
        // string, ignoring case, as not new, regardless of time.
        boolean isAudio = (mPayload.getSymbology() == BaseReader.AudioSymbology.Audio_Talbemex);

        if (isAudio) {
            newPayload = !samePayload;

        } else {
            if (samePayload) {

                if (mTimeoutInterval == Timeout_Disabled) {

                    newPayload = true;

                } else {

                    // Example: with a timeout of 3000 ms, the same string 1200 ms later gives
                    // false; at 3000 ms or more the result stays true.
                    long elapsedTime = System.currentTimeMillis() - mTimestamp;

                    // A repeated payload within the timeout interval is not new
                    if (elapsedTime < mTimeoutInterval) {
                        newPayload = false;
                    }

                }
            }

        }

        return newPayload;

    }
}
