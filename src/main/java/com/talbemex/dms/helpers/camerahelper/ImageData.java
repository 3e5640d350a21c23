/*
 * Holds one camera frame buffer of any type together with its size, row stride, format and bitmap
 * flag, plus optional gains, transform and capture metadata. A second constructor wraps a new
 * buffer while reusing another frame's description.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.hardware.camera2.CaptureResult;

public class ImageData<BufferType> {

    public final BufferType mImageData;
    public final int mWidth;
    public final int mHeight;
    public final int mRowBytes;
    /**
     * Neither constructor sets the region fields, so they start at zero unless a caller assigns
     * them.
     */
    public int mRegionOffsetX;
    public int mRegionOffsetY;
    public int mRegionWidth;
    public int mRegionHeight;
    public final HelperCaptureFormat mImageFormat;
    public final boolean mIsBitmap;
    public float[] mGains;
    public float[] mTransform;
    public CaptureResult mCaptureMeta;

    public ImageData(BufferType data, final int _width,
                     final int _height,
                     final int _rowBytes,
                     final HelperCaptureFormat _imageFormat,
                     final boolean _isBitmap) {
        mImageData = data;
        mWidth = _width;
        mHeight = _height;
        mRowBytes = _rowBytes;
        mImageFormat = _imageFormat;
        mIsBitmap = _isBitmap;
    }

    /**
     * The source's gains and transform arrays and its capture result are shared by reference, and
     * the region fields are not carried over.
     */
    public ImageData(BufferType data, ImageData source) {
        mImageData = data;
        mWidth = source.mWidth;
        mHeight = source.mHeight;
        mRowBytes = source.mRowBytes;
        mImageFormat = source.mImageFormat;
        mIsBitmap = source.mIsBitmap;
        mGains = source.mGains;
        mTransform = source.mTransform;
        mCaptureMeta = source.mCaptureMeta;
    }
}
