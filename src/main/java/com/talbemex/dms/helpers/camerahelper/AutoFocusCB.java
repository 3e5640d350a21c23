/*
 * Keeps a camera refocusing in a loop. start() marks the loop active and posts a focus request 1.5
 * seconds later to a handler on the main looper. The handler calls Camera.autoFocus with this
 * callback, and each completion in onAutoFocus posts the next delayed request. stop() clears the
 * active flag, drops the pending request and posts a final message that cancels autofocus. The
 * flag is read and written under this object's lock, and the handler reaches the callback only
 * through a weak reference.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class AutoFocusCB implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusCB.class.getSimpleName();
    private static final int MSG_DO_FOCUS = 100;
    private static final int MSG_END_FOCUS = 101;
    /**
     * Delay between start, or the end of one autofocus, and the next request, so focusing runs at
     * most once per 1.5 s plus the camera's own focusing time.
     */
    private static final long AUTOFOCUS_WAIT_MS = 1500L;

    private final FocusHandler mHandler;
    private final Camera mCamera;

    private boolean mIsActive;

    private AutoFocusCB(final Camera camera) {
        mHandler = new FocusHandler(this);
        mCamera = camera;
        start();
    }

    @Override
    public synchronized void onAutoFocus(final boolean success, final Camera theCamera) {
        startAFOperation();
    }

    /**
     * Called only with the lock held by start() or onAutoFocus, so stop() cannot clear the flag
     * between the check and the posting.
     */
    private void startAFOperation() {
        if (mIsActive) {
            Message message = mHandler.obtainMessage(MSG_DO_FOCUS);
            mHandler.sendMessageDelayed(message, AUTOFOCUS_WAIT_MS);
        }
    }

    private synchronized void start() {
        if (!mIsActive) {
            mIsActive = true;
            startAFOperation();
        }
    }

    private synchronized void stop() {
        if (mIsActive) {
            mIsActive = false;
            // The pending request is removed before the end message is posted, so no new autofocus
            // call follows the cancel.
            mHandler.removeMessages(MSG_DO_FOCUS);
            mHandler.obtainMessage(MSG_END_FOCUS).sendToTarget();
        }
    }

    static class FocusHandler extends Handler {

        private final WeakReference<AutoFocusCB> mState;

        FocusHandler(final AutoFocusCB state) {
            // Messages are handled on the main thread, so autoFocus and cancelAutoFocus run there
            // whichever thread called start or stop.
            super(Looper.getMainLooper());
            mState = new WeakReference<AutoFocusCB>(state);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the callback has already been garbage-collected, the message is dropped.
            final AutoFocusCB state = mState.get();

            if (state != null) {
                switch (msg.what) {
                    case MSG_DO_FOCUS:
                        try {
                            state.mCamera.autoFocus(state);
                        } catch (RuntimeException ex) {
                            Log.w(TAG, "Unexpected exception during focusing",
                                    ex);
                        }
                        break;
                    case MSG_END_FOCUS:
                        // perform a final cancel to ensure AF is disabled
                        try {
                            state.mCamera.cancelAutoFocus();
                        } catch (RuntimeException ex) {
                            Log.w(TAG, "Unexpected exception during focus cancelling", ex);
                        }
                        // Clears any focus or end messages still queued, so nothing restarts
                        // focusing after the cancel.
                        removeMessages(MSG_END_FOCUS);
                        removeMessages(MSG_DO_FOCUS);
                        break;
                    default:
                        super.dispatchMessage(msg);
                }
            }
        }
    }
}
