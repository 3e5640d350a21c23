package com.talbemex.dms.helpers.camerahelper;

import android.graphics.Point;

/**
 * Consumes frames from the shared FrameQueue singleton and hands each one to the active camera
 * helper.
 */
class ReaderWorkerThread<BufferType> extends Thread {
    private final FrameQueue<BufferType> mQueue; // Frame queue for holding the frame
    private boolean mStop; // Variable to control the thread

    public ReaderWorkerThread() {
        mStop = false;
        mQueue = (FrameQueue<BufferType>) FrameQueue.getInstance();
    }

    /**
     * Also notifies the queue, presumably so a popFrame() waiting on it can return and the loop
     * re-checks mStop.
     */
    public void stopReader()  {
        mStop = true;
        mQueue.stopReader();
    }

    @Override
    public void run(){
        CameraHelper cameraHelper = null;
        while(mStop == false){
            Point frameSize = mQueue.getSize();
            BufferType frame = mQueue.popFrame(); // Wait for a frame
            // The helper is looked up on the first pass only, not at construction.
            if (cameraHelper == null) {
                if (CameraWrapperBase.useCamera2()) {
                    cameraHelper = Camera2Wrapper.get().getCameraObject();
                } else {
                    cameraHelper = CameraWrapper.get().getCameraObject();
                }
            }
            if ((frame != null) && (!mQueue.isShuttingDown())) { // Sometimes popFrame returns null. We will just ignore it and wait for next frame.
                try {
                    // ImageData frames need the CameraHelperAdvance interface. Raw byte[] frames
                    // go through the basic callback.
                    if ((frame instanceof ImageData))
                        ((CameraHelperAdvance) cameraHelper).onPreviewFrame((ImageData) frame);
                    else
                        cameraHelper.onPreviewFrame((byte[]) frame, frameSize.x, frameSize.y);
                }catch(Exception ex){}// Consume any exception
                // Runs even when processing threw, so the buffer still goes back to the camera.
                mQueue.queueFrameForReturn(frame); // Camera can use this buffer once again
            }
        }
    }
}
