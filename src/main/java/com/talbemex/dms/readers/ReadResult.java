/*
 * Pairs a decoded payload with its metadata dictionary and a mutable new-read flag. Image frames
 * are written into the metadata, and getImageFrame reads them back through the current frame
 * number.
 */
package com.talbemex.dms.readers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.payload.Payload;

public class ReadResult
{
    private final Payload mDecodedPayload;

    private final DataDictionary mMetadata;
    private boolean mIsNewRead;

    public ReadResult(@NonNull Payload decodedPayload, @NonNull DataDictionary aMetadata, boolean aIsNewRead)
    {
        mDecodedPayload = decodedPayload;
        mMetadata = aMetadata;
        mIsNewRead = aIsNewRead;
    }

    /**
     * Shares the same payload and metadata objects as aResult; only the new-read flag can differ.
     */
    public ReadResult(@NonNull ReadResult aResult, boolean aIsNewRead)
    {
        mDecodedPayload = aResult.getDecodedPayload();
        mMetadata = aResult.getMetadata();
        mIsNewRead = aIsNewRead;
    }

    public BaseReader.Symbology getSymbology() { return mDecodedPayload.getSymbology(); }
    public Payload getDecodedPayload() { return mDecodedPayload; }
    public DataDictionary getMetadata() { return mMetadata; }
    public boolean isNewRead() { return mIsNewRead; }
    public void setIsNewRead(boolean aIsNewRead) { mIsNewRead = aIsNewRead; }
    /**
     * True only when getImageFrame finds a frame under the current frame number.
     */
    public boolean isFrameStored()
    {
        return (getImageFrame() != null);
    }
    /**
     * Both overloads write into the metadata; the frame can be read back only if the metadata then
     * has both a FrameNumber entry and a matching frame entry.
     */
    public void storeImageFrame(byte[] aFrame) { mMetadata.storeFrame(aFrame); }
    public void storeImageFrame(ImageData aFrame) { mMetadata.storeFrame(aFrame); }
    @Nullable
    public ImageFrame getImageFrame()
    {
        ImageFrame rvalue = null;

        if (mMetadata != null)
        {
            // Frames are keyed by the ImageFrame constant followed by the number, so frame 3 lives
            // under ImageFrame + "3".
            Integer n = (Integer) mMetadata.getValue(DataDictionary.FrameNumber);
            if (n != null)
            {
                rvalue = (ImageFrame) mMetadata.getValue(DataDictionary.ImageFrame + Integer.toString(n));
            }//if
        }//if

        return rvalue;
    }//method

    int getFrameNumber()
    {
        Integer n = (Integer) mMetadata.getValue(DataDictionary.FrameNumber);
        // Falls back to 0 when the metadata has no frame number.
        return (n != null)  ? n : 0;
    }//method
}//class
