package com.talbemex.dms.helpers.camerahelper;

/**
 * A CameraHelperAdaptive that takes its Camera2 frames as ImageData: planar YUV420P planes, or
 * SENSOR_RAW frames when the camera settings ask for raw images.
 */
public abstract class CameraHelperAdvance extends CameraHelperAdaptive
{
    /**
     * Called for each preview frame delivered as ImageData.
     */
    public abstract void onPreviewFrame( ImageData data );
}
