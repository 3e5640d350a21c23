/*
 * Sole value: the camera is reported as not available.
 */
package com.hp.linkreadersdk;

public enum CameraError {
    CAMERA_NOT_AVAILABLE
}
