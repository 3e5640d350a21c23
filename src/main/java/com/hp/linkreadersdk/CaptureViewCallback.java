/*
 * Notifies a listener of capture state changes, with the old and new states, and of camera
 * failures.
 */
package com.hp.linkreadersdk;

import com.hp.linkreadersdk.enums.CaptureStates;

public interface CaptureViewCallback {
    void didChangeFromState(CaptureStates old, CaptureStates state);
    
    void cameraFailedError(CameraError error);
}
