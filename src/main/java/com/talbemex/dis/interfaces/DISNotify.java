package com.talbemex.dis.interfaces;

import com.talbemex.dms.helpers.camerahelper.CameraNotify;

/**
 * The detector view's name for CameraNotify: onCameraAvailable() is called when the camera
 * becomes available.
 */
public interface DISNotify extends CameraNotify {
}
