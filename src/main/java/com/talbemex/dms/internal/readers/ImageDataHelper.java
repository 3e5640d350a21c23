package com.talbemex.dms.internal.readers;

import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This helper class keeps a pool of reusable byte buffers to improve memory
 * efficiency.
 */
public class ImageDataHelper {
    /**
     * The structure to hold byte buffer. This object must be obtained from and
     * returned to the owner helper.
     */
    public class ImageBuffer {
        final ByteBuffer            mImageData;
        final ImagePlane[]          mPlanesHolder;

        ImageBuffer(int size) {
            mImageData = ByteBuffer.allocateDirect(size);
            mPlanesHolder = new ImagePlane[3];
            mPlanesHolder[0] = new ImagePlane(mImageData, 0, 0);
            mPlanesHolder[1] = null;
            mPlanesHolder[2] = null;
        }

        /**
         * Creates a new ImageData object backed by the planes held in this
         * buffer. Plane information is copied from the input planes, or raw
         * byte data is copied into this buffer.
         * 
         * @param input the input ImageData object holding either ImagePlane[]
         *            or byte[] data.
         * @return a new ImageData object using this buffer's planes, or null if
         *         the input data type is not supported.
         */
        public ImageData<ImagePlane[]> createByteBufferImageData(ImageData input) {
            if (input.mImageData instanceof ImagePlane[]) {
                ImagePlane[] planes = (ImagePlane[]) input.mImageData;

                for (int i = 0; i < planes.length; ++ i) {
                    if (mPlanesHolder[i] == null) {
                        // Only the first plane will be instantiated in the construction.
                        mPlanesHolder[i] = new ImagePlane(planes[i]);
                    } else {
                        mPlanesHolder[i].copy(planes[i]);
                    }
                }

                return new ImageData<ImagePlane[]>(mPlanesHolder, input);
            } else if (input.mImageData instanceof byte[]){
                mImageData.put((byte[]) input.mImageData);

                return new ImageData<ImagePlane[]>(mPlanesHolder, input);
            }

            return null;
        }

        public ImagePlane[] getPlanes() {
            return mPlanesHolder;
        }

        public ByteBuffer getBuffer() {
            return mImageData;
        }
    }

    private final ConcurrentLinkedQueue<ImageBuffer> mBuffers = new ConcurrentLinkedQueue<ImageBuffer>();

    public void clear() {
        mBuffers.clear();
    }

    /**
     * Gets a buffer, either from the queue of available buffers or by getting a
     * newly allocated buffer.
     *
     * @param size requested buffer size.
     * @return an ImageBuffer object
     */
    public ImageBuffer getBuffer(int size){
        ImageBuffer buffer = null;
        do {
            final ImageBuffer availableBuffer = mBuffers.poll();
            if (availableBuffer == null) {
                break;
            }
            
            if (availableBuffer.mImageData.capacity() >= size) {
                buffer = availableBuffer;
                break;
            }
        } while(true);

        if (buffer == null) {
            buffer = new ImageBuffer(size);
        }

        // Rewind the planes.
        for(ImagePlane plane : buffer.mPlanesHolder) {
            if (plane != null) {
                plane.rewind();
            }
        }
        
        return buffer;
    }

    /**
     * Releases the buffer of this item and return it to the queue of available
     * buffers.
     * 
     * @param buffer the inputed buffer.
     */
    public void releaseBuffer(ImageBuffer buffer) {
        mBuffers.add(buffer);
    }
}
