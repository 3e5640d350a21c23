package com.talbemex.dms.helpers.camerahelper;

/** Camera notifications passed to the listeners set on CameraHelper. */
public interface CameraNotify
{
    void onCameraAvailable();
}
