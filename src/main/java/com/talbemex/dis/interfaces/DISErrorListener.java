package com.talbemex.dis.interfaces;

import com.talbemex.dis.DMSDetectorView;

/**
 * Receives the errors of the detector view, with a readable message.
 */
public interface DISErrorListener {

    void onError(DMSDetectorView.DISError error, String msg);
}
