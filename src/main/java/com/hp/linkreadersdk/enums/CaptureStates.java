/*
 * Four states for the camera and scanner; no transitions are defined here.
 */
package com.hp.linkreadersdk.enums;

public enum CaptureStates {
    CAMERA_STOPPED,
    CAMERA_RUNNING,
    SCANNER_RUNNING,
    CAMERA_NOT_AVAILABLE
}
