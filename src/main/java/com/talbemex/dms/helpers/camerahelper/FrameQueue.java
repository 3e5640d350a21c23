/*
 * Hands the newest camera frame from a producer to a blocking reader and keeps at most one waiting
 * frame, so a slow reader skips stale frames instead of building a backlog. pushFrame swaps in the
 * new frame and returns the one it displaced. popFrame waits on a semaphore permit, then takes the
 * waiting frame under the lock. getLastFrame gives callers a reflective copy of the most recent
 * frame without taking it, and stopReader wakes a blocked reader for shutdown. A single shared
 * instance is created eagerly.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.graphics.Point;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

class FrameQueue<DataType> implements Cloneable {
    private static final String TAG = "FrameQueue";
    private DataType mWaitingFrame;
    private DataType mReadingFrame;
    private final ReentrantLock mFrameLock;
    private final Semaphore mFrameAvailable;
    private boolean mShutdown;
    /**
     * Object.clone is looked up once and made accessible so that frames of any type can be copied;
     * if the lookup fails, the field stays null and clone returns null.
     */
    private static Method mClone;
    public final ConcurrentLinkedQueue<DataType> mReturnFrames = new ConcurrentLinkedQueue<>();
    private final Point mSize;
    private int mPixelStride, mBytesPerRow;

    private static final FrameQueue<?> mInstance = new FrameQueue<>();
    public static FrameQueue<?> getInstance() {
        return mInstance;
    }
    private FrameQueue() {
        mFrameLock = new ReentrantLock();
        mFrameAvailable = new Semaphore(0);
        mShutdown = false;
        mWaitingFrame = null;
        mSize = new Point();
        try {
            mClone = Object.class.getDeclaredMethod("clone");
            mClone.setAccessible(true);
        } catch (NoSuchMethodException | RuntimeException ignored) {
        }
    }

    public DataType clone(DataType orig) {
        try {
            // A frame whose class is not Cloneable throws CloneNotSupportedException, which
            // arrives wrapped in InvocationTargetException, so null is returned; a null frame
            // throws NullPointerException and also gives null.
            return (DataType) mClone.invoke(orig);
        } catch (IllegalAccessException | InvocationTargetException | NullPointerException ignore) {
            return null;
        }
    }

    public void reset() {
        mShutdown = false;
        mWaitingFrame = null;
        mReadingFrame = null;
        mReturnFrames.clear();
    }

    public void setParameters(int width, int height, int bytesPerRow, int pixelStride) {
        // Only a change of width or height is logged; stride changes are stored without a log.
        if (mSize.x != width || mSize.y != height) {
            Log.v(TAG,"***** image parameters changed!!!!! ******");
        }
        mSize.x = width;
        mSize.y = height;
        mBytesPerRow = bytesPerRow;
        mPixelStride = pixelStride;
    }
    public Point getSize() { return mSize; }
    public int getRowStride() { return mBytesPerRow; }
    public int getPixelStride() { return mPixelStride; }
    public boolean isFrameWaiting() { return mWaitingFrame != null; }

    public DataType pushFrame(DataType frame, int width, int height, int bytesPerRow, int pixelStride) {
        DataType oldFrame;
        mFrameLock.lock();
        try {
            setParameters(width, height, bytesPerRow, pixelStride);
            oldFrame = mWaitingFrame;
            // Replacing the waiting frame drops an unread one from the queue and returns it so the
            // caller can reuse it; clearing the reading frame stops getLastFrame from falling back
            // to a frame older than this one.
            mWaitingFrame = frame;
            mReadingFrame = null;
            // Each push adds a permit even when it replaced an unread frame: after two pushes and
            // no pop there are 2 permits, so the first pop gets the second frame and the next pop
            // returns null at once.
            mFrameAvailable.release();
        } finally {
            mFrameLock.unlock();
        }
        return oldFrame;
    }

    public DataType pushFrame(DataType frame) {
        DataType oldFrame;
        mFrameLock.lock();
        try {
            oldFrame = mWaitingFrame;
            mWaitingFrame = frame;
            mReadingFrame = null;
            mFrameAvailable.release();
        } finally {
            mFrameLock.unlock();
        }
        return oldFrame;
    }

    public DataType popFrame() {
        DataType newFrame;
        try {
            // Blocks until a push or stopReader releases a permit; an interrupt makes the call
            // return null.
            mFrameAvailable.acquire();
        } catch (InterruptedException e) {
            Log.v(TAG, "FQ: frame acquire interrupted");
            return null;
        }
        // Checked after waking, so a permit released by stopReader ends the reader with null
        // instead of a frame.
        if (mShutdown) return null;
        mFrameLock.lock();
        try {
            newFrame = mWaitingFrame;
            // The taken frame is remembered as the reading frame so that getLastFrame can still
            // copy it once.
            mReadingFrame = mWaitingFrame;
            mWaitingFrame = null;
        } finally {
            mFrameLock.unlock();
        }
        return newFrame;
    }

    public DataType getLastFrame() {
        // Read under the lock. Preference order is the waiting frame, then the reading frame
        // (once), then the head of mReturnFrames, which peek leaves in place.
        DataType frame;
        mFrameLock.lock();
        try {
            DataType current = mWaitingFrame;
            if (current == null) {
                current = mReadingFrame;
                mReadingFrame = null;  //can only request the reading frame once
            }
            if (current == null) {
                current = mReturnFrames.peek();
            }
            if (current == null) {
                return null;
            }
            if (mShutdown) return null;
            // A copy is returned so the caller never holds the same object the queue may later
            // hand out or replace.
            frame = clone(current);
        } catch (OutOfMemoryError e) {
            frame = null;
            Log.e(TAG, "FQ: Out of memory error while storing frame");
        } catch (Exception e) {
            frame = null;
            e.printStackTrace();
        } finally {
            mFrameLock.unlock();
        }
        return frame;
    }

    public boolean isShuttingDown() {
        return mShutdown;
    }

    public void queueFrameForReturn(DataType frame) {
        // Unbounded and lock-free; reset and cleanupPendingFrames empty it, and getLastFrame only
        // peeks at its head.
        mReturnFrames.add(frame);
    }

    public void stopReader() {
        // The extra permit wakes a reader blocked in popFrame, which then sees the flag and
        // returns null; reset clears the flag for reuse.
        mShutdown = true;
        mFrameAvailable.release();
    }

    public void cleanupPendingFrames() {
        // Unlike reset, this leaves mShutdown unchanged.
        mWaitingFrame = null;
        mReadingFrame = null;
        mReturnFrames.clear();
    }
}
