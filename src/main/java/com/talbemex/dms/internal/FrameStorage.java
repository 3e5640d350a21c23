package com.talbemex.dms.internal;

import androidx.annotation.Nullable;

import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;
import com.talbemex.dms.readers.image.CaptureFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @hide
 *
 * Allocate, track and manage frame buffers for frame-based watermarking.
 *
 *   Frame data is copied into buffers owned by this class. Each stored buffer
 *   is kept by the id given by the caller until it is released, after which it
 *   becomes available for reuse. At most Max_Frame_Buffers buffers are allocated.
 */
public class FrameStorage {
    /**
     * Maximum number of buffers allowed for frame storage
     */
    private static final int Max_Frame_Buffers = 8;

    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static FrameStorage mInstance = null;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private int mBufferSize = 0;
    private CaptureFormat mFormat;
    /**
     * Only single calls on a synchronized list are atomic, so every check-then-act on the free
     * list below also locks it explicitly.
     */
    private final List<byte[]> mAvailableBuffers = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Map<Integer, byte[]> mActiveBuffers = new HashMap<>();

    private boolean mParametersSet = false;

    private FrameStorage() {

    }

    public static FrameStorage getInstance() {
        if (null == mInstance)
            mInstance = new FrameStorage();
        return mInstance;
    }

    /**
     * Set the dimensions for the frames to be stored.  If bufferSize is larger than
     * current, any existing buffers in the provider are cleared.
     *
     * @param width  frame width
     * @param height frame height
     * @param bufferSize size of loaded frame buffer
     * @param format format (ie. ImageFormat) of the frame
     */
    public void setFrameDimensions(int width, int height, int bufferSize, CaptureFormat format) {
        // Buffers only grow. A size no larger than the current one keeps the existing buffers,
        // which are already big enough. A larger size discards them so that no stored buffer is
        // shorter than mBufferSize. This also drops active buffers, so ids that callers still hold
        // stop resolving in getFrame().
        if (bufferSize > mBufferSize) {
            resetStorage();
        }
        mFrameWidth = width;
        mFrameHeight = height;
        mFormat = format;
        mBufferSize = bufferSize;
        mParametersSet = true;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }
    public int getFrameHeight() {
        return mFrameHeight;
    }
    public CaptureFormat getFrameFormat() {
        return mFormat;
    }
    public HelperCaptureFormat getHelperFrameFormat() {
        return CaptureFormat.toHelperFormat(mFormat);
    }

    /**
     * Load a frame (given in image data) into a wrapping byte array (frame) that is paired with id
     *
     * @param id id to pair the frame with, used when releasing the frame
     * @param imageData ImageData container for frame to be copied from
     *
     * @return byte[] or null if none available
     */
    public byte[] storeFrame(int id, ImageData imageData)
    {
        // Until setFrameDimensions() has been called there is no buffer size to allocate with, so
        // nothing is stored.
        if (!mParametersSet) return null;

        // Storing again under an id that is still active overwrites that id's buffer instead of
        // taking a second one.
        synchronized (mAvailableBuffers) {
            byte[] selected = mActiveBuffers.get(id);
            if (null == selected) {
                //get an existing buffer if possible or allocate a new once as long as we don't exceed allowed max
                if (mAvailableBuffers.size() > 0) {
                    selected = mAvailableBuffers.remove(0);
                } else if (getTotalBufferCount() < Max_Frame_Buffers) {
                    selected = new byte[mBufferSize];
                }
            }
            if (selected != null) {
                if (imageData.mImageData instanceof byte[]) {
                    byte[] data = (byte[]) imageData.mImageData;
                    // The whole source array is copied. A source longer than mBufferSize makes
                    // arraycopy throw.
                    System.arraycopy(data, 0, selected, 0, data.length);
                } else if (imageData.mImageData instanceof ImagePlane[]) {
                    ImagePlane[] data = (ImagePlane[]) imageData.mImageData;
                    // Planes are packed back to back in array order. For example, a 1000-byte plane
                    // followed by a 500-byte plane puts the second one at offset 1000. Null planes are
                    // skipped and leave no gap.
                    int offset = 0;
                    for (ImagePlane ip : data) {
                        if (null != ip) {
                            //reset the plane's position before copying it
                            ip.rewind();
                            ip.mPlane.get(selected, offset, ip.capacity());
                            offset += ip.capacity();
                        }
                    }
                }

                //put the bytes into index from caller so you can reference them later
                mActiveBuffers.put(id, selected);
            }
            // Returns null when dimensions are unset or the buffer cap is reached.
            return selected;
        }
    }

    /**
     * Get the frame buffer for the given id.
     *
     * @param id requested Id.
     * @return requested frame buffer.  Can be null if not in the storage.
     */
    @Nullable
    public byte[] getFrame(int id)
    {
        synchronized (mAvailableBuffers) {
            return mActiveBuffers.get(id);
        }
    }

    /**
     * Release the frame from use.  Clients should always release a frame so
     * its buffer can be used for other frames.
     *
     * @param id Id of the frame to release
     */
    public void releaseFrame(int id)
    {
        // Releasing an unknown or already released id does nothing, so a buffer never enters the
        // free list twice.
        synchronized (mAvailableBuffers) {
            byte[] selected = mActiveBuffers.remove(id);
            if (null != selected) {
                mAvailableBuffers.add(selected);
            }
        }
    }

    /**
     * Reset storage
     * Discard all available and active frame buffers.
     */
    public void resetStorage()
    {
        synchronized (mAvailableBuffers) {
            mAvailableBuffers.clear();
            mActiveBuffers.clear();
        }
    }

    /**
     * Get the number of allocated frame buffers that are available for reuse
     * by storeFrame().
     * @return number of available frame buffers
     */
    public int getAvailableBufferCount()
    {
        synchronized (mAvailableBuffers) {
            return mAvailableBuffers.size();
        }
    }

    public int getActiveBufferCount()
    {
        synchronized (mAvailableBuffers) {
            return mActiveBuffers.size();
        }
    }

    public int getTotalBufferCount()
    {
        synchronized (mAvailableBuffers) {
            return mActiveBuffers.size() + mAvailableBuffers.size();
        }
    }

    /**
     * Leaves existing buffers and mFormat alone. Because mBufferSize becomes 0, the next
     * setFrameDimensions() with any positive size resets storage.
     */
    void clearDimensions()
    {
        mFrameWidth = 0;
        mFrameHeight = 0;
        mBufferSize = 0;
        mParametersSet = false;
    }
}
