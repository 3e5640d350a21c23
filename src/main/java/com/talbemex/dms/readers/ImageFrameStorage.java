package com.talbemex.dms.readers;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed storage of image frames.
 * To limit memory use, the storage holds at most a set number of frame buffers.
 * Removed frames are kept and reused for later frames.
 * By default it holds up to 8 buffers.
 */
public class ImageFrameStorage
{

    /** The default number of buffers to use if not specified. */
    private static final int Max_Frame_Buffers = 8;

    /** Buffers that can be reused to hold image data. */
    private final List<ImageFrame> mAvailableBuffers = new ArrayList<>();

    /** Buffers in use, by frame id */
    private final Map<String, ImageFrame> mActiveBuffers = new HashMap<>();

    /** The maximum number of frames to be stored internally. */
    private int mMaxFrames = Max_Frame_Buffers;

    /** Construct the internal storage to hold this many frames. */
    public ImageFrameStorage(int maxFramesStored)
    {
        // The value is not checked. At 0 or less, no buffer is ever created, so every store under
        // a new id fails.
        mMaxFrames = maxFramesStored;
    }

    /** Construct frame storage with default capacity */
    public ImageFrameStorage()
    {
        mMaxFrames = Max_Frame_Buffers;
    }


    /**
     * Store a copy of the frame under the given id.
     * @param frameNumber id to store the frame under.
     * @param original provided frame to store internally
     * @return returns a flag for if the storage attempt was successful.
     */
    public boolean storeFrame(String frameNumber, ImageFrame original)
    {
        boolean stored = false;

        // A frame already stored under this id is overwritten in place when its buffer is large
        // enough, rather than given a new buffer.
        ImageFrame target = mActiveBuffers.get(frameNumber);

        if(target == null)
        {
            // get a new buffer
            while(mAvailableBuffers.size() > 0)
            {

                // Pooled buffers are taken oldest first. One too small for this frame is dropped
                // for good, which also lowers the total count.
                target = mAvailableBuffers.remove(0);

                if(target.isLargeEnough(original))
                {
                    break;
                }

                // drop the too small buffer
                target = null;
            }

            // make a buffer
            if(target == null)
            {

                // The cap counts active and pooled buffers together. At the cap with no fitting
                // pooled buffer, the frame is not stored and false is returned.
                if(getTotalBufferCount() < mMaxFrames)
                {
                    // createCopy can return null, and then nothing is stored.
                    target = original.createCopy();
                }
            }
            else
            {

                // copy the frame into the buffer
                target.copy(original);
            }
        }
        else
        {

            if(target.isLargeEnough(original))
            {
                target.copy(original);
            }
            else
            {
                // the stored buffer is too small, so it is replaced by a fresh copy
                target = original.createCopy();
            }
        }


        if(target != null)
        {

            mActiveBuffers.put(frameNumber, target);
            stored = true;
        }
        return stored;
    }

    /**
     * Pull a frame object from internal storage if it exists.
     * @param frameNumber id of the frame
     * @return frame stored under the given id.
     */
    @Nullable
    public ImageFrame getFrame(String frameNumber)
    {
        return mActiveBuffers.get(frameNumber);
    }

    /**
     * @param frameNumber id of the frame to remove from the storage
     * @return frame that was stored under the given id.
     */
    @Nullable
    public ImageFrame removeFrame(String frameNumber)
    {
        // The removed frame goes back to the pool, so the returned object may be overwritten by a
        // later storeFrame.
        ImageFrame targetFrame = mActiveBuffers.remove(frameNumber);
        if(targetFrame != null)
        {
            mAvailableBuffers.add(targetFrame);
        }

        return targetFrame;
    }

    /** Drop all stored and available buffers. */
    public void resetStorage()
    {

        // Buffers already handed out keep their data; the storage simply stops tracking them.
        mAvailableBuffers.clear();
        mActiveBuffers.clear();
    }

    /** Getter for the number of buffers not currently in use. */
    @SuppressWarnings("unused")
    public int getAvailableBufferCount()
    {

        return mAvailableBuffers.size();
    }

    /** Getter for the number of buffers currently in use. */
    @SuppressWarnings("unused")
    public int getActiveBufferCount()
    {
        return mActiveBuffers.size();
    }

    /** Get the total number of buffers held by the storage. */
    public int getTotalBufferCount()
    {

        return mActiveBuffers.size() + mAvailableBuffers.size();
    }
}
