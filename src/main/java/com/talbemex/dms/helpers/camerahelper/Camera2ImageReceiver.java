/*
 * Base for Camera2 image consumers that counts images in progress against a buffer limit, allowing
 * a new image only while the count stays below the limit minus one.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.hardware.camera2.CaptureResult;
import android.media.Image;

import androidx.annotation.RequiresApi;

@RequiresApi(api = 21)
public abstract class Camera2ImageReceiver {

    private final int mMaxBuffers;
    private int mActiveCount;

    Camera2ImageReceiver(int maxProcessed)
    {
        mMaxBuffers = maxProcessed;
        mActiveCount = 0;
    }


    void addInProgress()
    {
        mActiveCount++;
    }

    void releaseInProgress() {
        mActiveCount--;
    }

    /**
     * Example: with 2 buffers, one image in progress blocks further acquisition.
     */
    boolean canAcquireImage() {
        return (mActiveCount < (mMaxBuffers - 1));
    }
    abstract boolean canProcess();
    abstract void receiveImage(Image image, HelperCaptureFormat format, CaptureResult captureResult);



}
