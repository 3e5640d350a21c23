package com.talbemex.dms.readers;

import androidx.annotation.NonNull;

import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.internal.FrameStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The dictionary contains general details about a read.
 * The common keys are listed as string constants below.
 */
public class DataDictionary
{
    /** All hash data stored internally. */
    private HashMap<String, Object> mEntries = new HashMap<>();

    /**
     * The frame number.
     */
    public static final String FrameNumber = "FrameNumber";

    /**
     * Whether the current input was dropped.
     */
    public static final String FrameDropped = "FrameDropped";

    /**
     * The symbologies processed.
     */
    public static final String SymbologiesProcessed = "SymbologiesProcessed";

    /**
     * Scale key suffix.
     */
    public static final String Scale = "_Scale";

    /**
     * Rotation key suffix.
     */
    public static final String Rotation = "_Rotation";

    /**
     * Decode key prefix.
     */
    public static final String Decode = "Decode_";

    /** Denotes the presence of the SmartLabel logo in a captured image. */
    public static final String SmartLabelDetected = "LogoPresent";

    /**
     * Key prefix of a stored image frame; the frame number is appended.
     */
    public static final String ImageFrame = "Image_Frame#_";
    
    /**
     * Status key of the Image_Talbemex decoder.
     */
    public static final String Decoder_ImageTalbemex = "ImageTalbemex";

    /**
     * Status key of the Image_SmartLabel decoder.
     */
    public static final String Decoder_SmartLabel = "SmartLabel";

    /**
     * Status key of the barcode decoder.
     */
    public static final String Decoder_Barcode = "Barcode";

    /**
     * Status key of the Audio_Talbemex decoder.
     */
    public static final String Decoder_AudioTalbemex = "AudioTalbemex";

    /**
     * Key for the location of the barcode that was read.
     */
    public static final String BarcodeLocation = "BarcodeLocation";

    /** Image recognition running status value. */
    @Deprecated
    public static final String ImageRec_Status_Running = "Running";
    /** Image recognition paused status value. */
    @Deprecated
    public static final String ImageRec_Status_Paused = "Paused";

    /** Image recognition result for a match */
    @Deprecated
    public static final String ImageRec_Result_Match = "Match";
    /** Image recognition result for no match */
    @Deprecated
    public static final String ImageRec_Result_NoMatch = "No Match";

    /** Status key of the image recognition decoder. */
    @Deprecated
    public static final String Decoder_ImageRecognition = "ImageRecognition";

    /** Image recognition status key. */
    @Deprecated
    public static final String ImageRecognitionStatus = "ImageRec_Status";

    /**
     * Image recognition error key.
     */
    @Deprecated
    public static final String ImageRecognitionError = "ImageRec_Error";

    /**
     * Image recognition elapsed time key.
     */
    @Deprecated
    public static final String ImageRecognitionElapsedTime = "ImageRec_ElapsedTime";

    /** Image recognition result key. */
    @Deprecated
    public static final String ImageRecognitionResult = "ImageRec_Result";

    /**
     * Constructor for DataDictionaries. Nothing here prefilled.
     */
    public DataDictionary()
    {

    }

    /**
     * Copy Constructor for the dictionary.
     * @param existing dictionary whose entries are copied.
     */
    public DataDictionary(DataDictionary existing)
    {

        // Shallow copy: the map entries are new, but the value objects are shared with the source.
        mEntries.putAll(existing.mEntries);
    }

    /**
     * @return the full set of the elements in the dictionary
     */
    public Map<String, Object> getMap()
    {

        // Returns the live internal map, so changes made through it change this dictionary.
        return mEntries;
    }

    /**
     * Returns the keys in the dictionary.
     * @return Set of keys currently in the dictionary.
     */
    public Set<String> getKeys()
    {

        // A live view, so removing a key from it removes that entry from the dictionary.
        return mEntries.keySet();
    }

    /**
     * Provide the value object for a given key.
     * @param key key of the value desired.
     * @return The value at the given key. Null if there is none.
     */
    public Object getValue(String key)
    {
        return mEntries.get(key);
    }

    /**
     * Set or update a given value at the given key.
     * @param key key of the value being set or overridden.
     * @param value value being set.
     */
    public void setValue(String key, Object value)
    {
        // Any existing value under the same key is replaced.
        mEntries.put(key, value);
    }

    /**
     * Remove all entries.
     * @param includeImages flag for if this should also release the stored frames in frame storage.
     */
    public void clear(boolean includeImages)
    {

        if(includeImages)
        {
            // release the associated frames in frame storage
            for(String key : mEntries.keySet())
            {
                // Frame keys are "Image_Frame#_" plus the frame number, as storeFrame writes them,
                // so "Image_Frame#_42" releases frame 42. A key with this prefix and a non-numeric
                // rest makes Integer.decode throw NumberFormatException, and then nothing is
                // cleared.
                if(key.startsWith(ImageFrame))
                {
                    // Take the frame number from the key
                    int frame = Integer.decode(key.replace(ImageFrame, ""));
                    // free the related storage.
                    FrameStorage.getInstance().releaseFrame(frame);
                }
            }
        }
        // When includeImages is false, the entries are removed but their frames stay held in
        // FrameStorage.
        mEntries.clear();
    }

    /**
     * Add all entries in the specified dictionary to this one.
     * @param origin Information to transfer to this dictionary.
     */
    public void merge(DataDictionary origin)
    {

        // On a duplicate key, the value from origin wins.
        mEntries.putAll(origin.mEntries);
    }

    /**
     * Store the current frame.
     * @param frame the raw pixel data for the current frame
     * @return true if the frame was stored.
     */
    public boolean storeFrame(@NonNull byte[] frame)
    {

        FrameStorage system = FrameStorage.getInstance();
        
        // The bytes are described with FrameStorage's current width, height and helper format, not
        // with values of their own.
        return storeFrame(new ImageData(frame,
            system.getFrameWidth(),
            system.getFrameHeight(),
            system.getFrameWidth(),
            system.getHelperFrameFormat(),
            false));
    }

    /**
     * Store the current frame under the frame number of this dictionary.
     * @param frame raw pixel data for the current frame
     * @return true if the frame was stored.
     */
    public boolean storeFrame(@NonNull ImageData frame)
    {

        boolean frameStored = false;

        // Without a FrameNumber entry, nothing is stored and false is returned. A FrameNumber
        // value that is not an Integer throws ClassCastException.
        Integer frameNumber = (Integer) getValue(FrameNumber);

        if(null != frameNumber)
        {
            FrameStorage system = FrameStorage.getInstance();

            // A null result means FrameStorage did not keep the frame, and no entry is added.
            byte[] frameBytes = system.storeFrame(frameNumber, frame);

            if(null != frameBytes)
            {
                // The stored entry uses FrameStorage's frame format, which is read separately from
                // the helper format used on input.
                ImageFrame dmFrame = new ImageFrame(frameBytes,
                    system.getFrameWidth(),
                    system.getFrameHeight(),
                    system.getFrameFormat());
                
                setValue(ImageFrame + frameNumber, dmFrame);
                frameStored = true;
            }
        }

        return frameStored;
    }

    /**
     * Make a shallow copy of the dictionary.
     * @return copy of the dictionary.
     */
    public DataDictionary copy()
    {
        DataDictionary newMap = new DataDictionary();
        // clone copies the map but not the values. Later puts and removes on either dictionary do
        // not affect the other.
        newMap.mEntries = (HashMap) mEntries.clone();
        return newMap;
    }

    /**
     * convenience helper for getting the frame number from the data dictionary.
     * @return frame number, or zero if not set.
     */
    public int getFrameNumber()
    {
        // A missing frame number reads as 0, so it cannot be told apart from frame 0.
        int retVal = 0;
        Integer frameNumber = (Integer) getValue(FrameNumber);
        if(null != frameNumber)
        {
            retVal = frameNumber;
        }
        return retVal;
    }
}
