/*
 * Wraps one image plane as a ByteBuffer with its pixel and row strides. The copying constructors
 * give each plane its own direct buffer through duplicateBuf, while the copy methods refill an
 * existing buffer. Only copying from a larger ImagePlane reallocates. Every copy leaves both
 * buffers rewound to position zero.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.annotation.TargetApi;
import android.media.Image;

import java.nio.ByteBuffer;

@TargetApi(21)
public class ImagePlane {

    public ImagePlane(ByteBuffer buf, int pixelStride, int rowStride)
    {
        mPlane = buf;
        mPixelStride = pixelStride;
        mRowStride = rowStride;
    }

    public ImagePlane(ImagePlane buf)
    {
        mPlane = duplicateBuf(buf.mPlane);
        mPixelStride = buf.mPixelStride;
        mRowStride = buf.mRowStride;
    }

    public ImagePlane(Image.Plane plane)
    {
        mPlane = duplicateBuf(plane.getBuffer());
        mPixelStride = plane.getPixelStride();
        mRowStride = plane.getRowStride();
    }

    /**
     * Strides stay zero until a copy call fills them in.
     */
    public static ImagePlane allocate(int size)
    {
        ImagePlane plane = new ImagePlane();
        plane.mPlane = ByteBuffer.allocateDirect(size);
        return plane;
    }

    public int capacity()
    {
        if (mPlane != null)
        {
            return mPlane.capacity();
        }
        else
        {
            return 0;
        }
    }

    /**
     * This never reallocates, so mPlane must already exist with room for the source's remaining
     * bytes, or put throws.
     */
    public void copy(Image.Plane plane)
    {
        copyBuf(mPlane,plane.getBuffer());
        mPixelStride = plane.getPixelStride();
        mRowStride = plane.getRowStride();
    }

    public void copy(ImagePlane plane)
    {
        // Growing only when the source capacity is larger lets a reused buffer take smaller frames
        // without a new allocation.
        if (mPlane == null || mPlane.capacity() < plane.mPlane.capacity())
        {
            mPlane = duplicateBuf(plane.mPlane);
        }
        else
        {
            copyBuf(mPlane,plane.mPlane);
        }
        mPixelStride = plane.mPixelStride;
        mRowStride = plane.mRowStride;
    }

    public void rewind()
    {
        if (mPlane != null)
        {
            mPlane.rewind();
        }
    }

    private ImagePlane()
    {

    }

    private ByteBuffer duplicateBuf(ByteBuffer bf)
    {
        // Rewinding first makes put copy from index zero up to the source limit, and the final
        // rewinds leave both buffers ready to read from the start.
        bf.rewind();
        ByteBuffer dup = ByteBuffer.allocateDirect(bf.capacity());
        dup.put(bf);
        dup.rewind();
        bf.rewind();
        return dup;
    }

    private void copyBuf(ByteBuffer dest, ByteBuffer src)
    {
        dest.rewind();
        src.rewind();
        dest.put(src);
        dest.rewind();
        src.rewind();
    }

    public int mPixelStride;
    public int mRowStride;
    public ByteBuffer mPlane;
}
