package com.talbemex.dms.readers;

import android.graphics.ImageFormat;
import android.graphics.Point;

import androidx.annotation.Nullable;

import com.talbemex.dms.readers.image.CaptureFormat;

/** Holds the data of an image frame */
public class ImageFrame
{

    /** The actual byte array for this image */
    private final byte[] mBuffer;
    /** Image Width */
    private int mWidth;
    /** Image Height */
    private int mHeight;
    /** Image Format */
    private CaptureFormat mFormat;


    /**
     * Default constructor to create an ImageFrame
     * @param buffer A byte array which provides the image data
     * @param width  The width of the image
     * @param height The height of the image
     * @param format The image format
     */
    public ImageFrame(byte[] buffer, int width, int height, CaptureFormat format)
    {
        // The array is kept as given, not copied, so the caller and this frame share it.
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    /**
     * Copy the given frame into this frame's buffer.
     * @param imageFrame Frame to copy from.
     * @return true if the frame fit and was copied.
     */
    public boolean copy(ImageFrame imageFrame)
    {
        boolean result = false;

        // The buffer is final and never reallocated, so a larger source frame is refused and false
        // is returned.
        if(imageFrame != null && isLargeEnough(imageFrame))
        {
            // Only the source's length is copied. For example, a 100-byte frame copied into a
            // 150-byte buffer leaves the last 50 bytes from before.
            System.arraycopy(imageFrame.mBuffer, 0, mBuffer, 0, imageFrame.mBuffer.length);

            // then update the fields
            mWidth = imageFrame.mWidth;
            mHeight = imageFrame.mHeight;
            mFormat = imageFrame.mFormat;

            result = true;
        }

        return result;
    }


    /**
     * Create a copy of a frame into an entirely new object.
     * @return new ImageFrame item, or null if the copy failed
     */
    @Nullable
    public ImageFrame createCopy()
    {
        ImageFrame imageFrame = null;
        try
        {

            // The new buffer has the full length of this buffer, not just the bytes the current
            // image fills.
            byte[] buffer = new byte[mBuffer.length];
            System.arraycopy(mBuffer, 0, buffer, 0, mBuffer.length);

            imageFrame = new ImageFrame(buffer, mWidth, mHeight, mFormat);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return imageFrame;
    }

    /** Test if the given frame fits in this frame's buffer */
    /* package */ boolean isLargeEnough(ImageFrame imageFrame)
    {

        return (imageFrame != null && imageFrame.mBuffer.length <= mBuffer.length);
    }

    /** Getter method for the internal buffer array of raw data */
    public byte[] getImageBuffer()
    {

        return mBuffer;
    }

    /** Getter method for the stored image width */
    public int getImageWidth()
    {

        return mWidth;
    }

    /** Getter method for the stored image height */
    public int getImageHeight()
    {
        return mHeight;
    }

    /** Getter method for the dimensions of the current image. */
    public Point getImageDimensions()
    {

        return new Point(mWidth, mHeight);
    }

    /**
     * Accessor for the format of this image frame.
     * @return The format value for the CaptureFormat of this frame.
     */
    public int getImageFormat()
    {
        int result;
        // A null format throws NullPointerException from this switch.
        switch(mFormat)
        {
            case YUV420:
            {
                // YUV420 frames report the NV21 format.
                result = ImageFormat.NV21;
                break;
            }
            case ARGB8888:
            {
                result = 256;
                break;
            }
            default:
                // Formats other than YUV420 and ARGB8888 report 0.
                result = 0;
        }
        return result;
    }
}
