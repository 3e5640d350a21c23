package com.talbemex.dis.interfaces;

import com.talbemex.dms.payload.Payload;

/**
 * Implementers must match the capitalised method names exactly, because OnTalbemexDetected and
 * OnMediaIdentified break the usual naming.
 */
public interface DISListener extends DISBaseListener {

    /**
     * Passed as the first argument of OnMediaIdentified.
     */
    enum MediaType {
        IMAGE, BARCODE, QR_CODE, AUDIO,
    }

    /**
     * This interface method will be called whenever receiving a result.
     * Note: This method will have to return quickly to keep processing times low.
     *
     * @param payload
     *            The detected payload.
     */
    public boolean OnTalbemexDetected(Payload payload);

    /**
     * Called when a media is identified and recognized.
     *
     * @param type       Type of media. Ex: QR_CODE, IMAGE, AUDIO, etc.
     * @param payload    Content associated with the media.
     * @param label      Label for the media type.
     * @param action     Name of the action to take.
     * @param actionData Any additional payload data. Ex: URL.
     */
    void OnMediaIdentified(MediaType type, String payload, String label, String action, String actionData);

    /**
     * Provides additional information about the state of the detector and
     * Talbemex Discover SDK.
     */
    @Deprecated
    public void onError(int type);

    /**
     * Takes a bare int type, the same as onError, but unlike onError it is not deprecated.
     */
    public void onWarning(int type);

}
