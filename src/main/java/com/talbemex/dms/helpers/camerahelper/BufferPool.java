/*
 * Keeps a fixed set of preallocated single-plane image buffers that callers borrow with getBuffer
 * and hand back with returnBuffer, synchronizing every access on the pool.
 */
package com.talbemex.dms.helpers.camerahelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BufferPool {

    private static final String TAG = "BufferPool";

    /**
     * With one buffer, a second getBuffer before any return yields null.
     */
    private static final int BUFFER_POOL_SIZE = 1;

    // First index: buffer.  Second index: plane.
    private final List<ImagePlane[]> freeBuffers = new ArrayList<>();

    BufferPool(int yCapacity) {
        for (int i = 0; i < BUFFER_POOL_SIZE; i++) {
            ImagePlane[] planes = new ImagePlane[1];
            planes[0] = ImagePlane.allocate(yCapacity);
            freeBuffers.add(planes);
        }
    }

    public synchronized int getNumFreeBuffers() {
        return freeBuffers.size();
    }

    @Nullable
    public synchronized ImagePlane[] getBuffer() {
        if (freeBuffers.isEmpty()) {
            return null;
        }
        // Taking from the front hands buffers out in the order they were returned.
        return freeBuffers.remove(0);
    }

    public synchronized void returnBuffer(ImagePlane[] buffer) {
        freeBuffers.add(buffer);
    }
}
