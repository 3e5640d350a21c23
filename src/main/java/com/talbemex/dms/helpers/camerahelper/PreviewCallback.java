package com.talbemex.dms.helpers.camerahelper;

import android.hardware.Camera;
import android.util.Log;

import androidx.annotation.WorkerThread;

class PreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = "PreviewCallback";

    private final FrameQueue<byte[]> mFrameQueue; // Frame queue for holding captured camera frames

    private class PreviewData {
        private int mPreviewFormat;
        public Camera.Size mPreviewSize; // Size of the camera preview frames
    }

    /**
     * Static, so every new PreviewCallback replaces the data that all instances read.
     */
    private static PreviewData mPreviewData = null;
    public PreviewCallback() {
        mPreviewData = new PreviewData();
        mFrameQueue = (FrameQueue<byte[]>) FrameQueue.getInstance();
    }

    /**
     * Must run before the first frame arrives. Otherwise onPreviewFrame dereferences a null
     * mPreviewSize.
     */
    public void setPreviewData(int previewFormat, Camera.Size previewSize){
        mPreviewData.mPreviewSize = previewSize;
        mPreviewData.mPreviewFormat = previewFormat;
        Log.v(TAG, "Preview size: " + previewSize.width + "x" + previewSize.height);
    }

    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // We are using queue to manage frame buffers (passed from camera), an attempt to push frame into the queue, can trigger
        // the queue to release an existing frame (return it to camera) if queue is happened to be at the max.
        byte[] frame = mFrameQueue.pushFrame(data, mPreviewData.mPreviewSize.width, mPreviewData.mPreviewSize.height, mPreviewData.mPreviewSize.width, 1);

        // do we return a frame
        if (frame != null) {
            camera.addCallbackBuffer(frame);
        }

        // We check the return frames queue to see if decoder has returned any frames
        while ((frame = mFrameQueue.mReturnFrames.poll()) != null) {
            // Hand the buffer back to the camera for reuse
            camera.addCallbackBuffer(frame);
        }
    }
}
