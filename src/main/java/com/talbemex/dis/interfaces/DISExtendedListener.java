package com.talbemex.dis.interfaces;

import com.talbemex.dms.resolved.ResolvedContent;
import com.talbemex.dms.readers.ReadResult;

/**
 * Delivers image and audio detections separately as raw ReadResult objects. Resolved content
 * arrives through onResolved.
 */
public interface DISExtendedListener extends DISBaseListener {

    /**
     * This interface method is called whenever returning any resolved result.
     *
     * @param rc
     *            The resolved result content.
     */
    void onResolved(ResolvedContent rc);

    /**
     * This interface method will be called whenever receiving any image result.
     * <p>
     * Note: This method will have to return quickly to keep processing times low.
     *
     * @param rr
     *            The result
     */
    boolean onImageDetection(ReadResult rr);

    /**
     * This interface method will be called whenever receiving any audio result.
     * Note: This method will have to return quickly to keep processing times low.
     *
     * @param rr
     *            The result
     */
    boolean onAudioDetection(ReadResult rr);
}
