package com.talbemex.dms.readers;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.talbemex.dms.internal.SdkInitProvider;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class of the readers in this SDK.
 * Holds the symbologies, options and shared state of a reader.
 */
public class BaseReader
{

    /** Bit values of the symbologies that can be read */
    /** Nothing Specified */
    private static final int ID_UNDEFINED = 0;

    /** (1 << 0) Talbemex image */
    private static final int ID_IMAGE_TALBEMEX = 1;
    /** (1 << 1) SmartLabel */
    private static final int ID_IMAGE_SMARTLABEL = 1 << 1;
    /** (1 << 4) UPC A */
    private static final int ID_IMAGE_1D_UPCA = 1 << 4;
    /** (1 << 5) UPC E */
    private static final int ID_IMAGE_1D_UPCE = 1 << 5;
    /** (1 << 6) EAN 13 */
    private static final int ID_IMAGE_1D_EAN13 = 1 << 6;
    /** (1 << 7) EAN 8 */
    private static final int ID_IMAGE_1D_EAN8 = 1 << 7;
    /** (1 << 8) Code 39 */
    private static final int ID_IMAGE_1D_CODE39 = 1 << 8;
    /** (1 << 9) Code 128 */
    private static final int ID_IMAGE_1D_CODE128 = 1 << 9;
    /** (1 << 10) DataBar */
    private static final int ID_IMAGE_1D_DATABAR = 1 << 10;
    /** (1 << 11) DataBar Expanded */
    private static final int ID_IMAGE_1D_DATABAR_EXPANDED = 1 << 11;
    /** (1 << 16) QR Code */
    private static final int ID_IMAGE_QRCODE = 1 << 16;
    /** (1 << 18) Image recognition */
    private static final int ID_IMAGE_RECOGNITION = 1 << 18;
    /** (1 << 19) ITF GTIN 14 */
    private static final int ID_IMAGE_1D_ITF_GTIN_14 = 1 << 19;
    /** (1 << 20) ITF Variable */
    private static final int ID_IMAGE_1D_ITF_VARIABLE = 1 << 20;

    /** (1 << 24) Talbemex audio */
    private static final int ID_AUDIO_TALBEMEX = 1 << 24;

    /** (ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE) Compound mask for all 1D barcodes */
    public static final int All_Barcode_1D_Readers = (ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE);
    /** (ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_QRCODE | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE) Compound mask for reading any barcode format.
     */
    public static final int All_Barcode_Readers = (ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_QRCODE | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE);
    /** (ID_IMAGE_TALBEMEX | ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_QRCODE | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE) Compound mask for the local image readers. */
    public static final int All_Local_Image_Readers = (ID_IMAGE_TALBEMEX | ID_IMAGE_1D_UPCA | ID_IMAGE_1D_UPCE | ID_IMAGE_1D_EAN13 | ID_IMAGE_1D_EAN8 | ID_IMAGE_1D_CODE39 | ID_IMAGE_1D_CODE128 | ID_IMAGE_1D_DATABAR | ID_IMAGE_1D_DATABAR_EXPANDED | ID_IMAGE_QRCODE | ID_IMAGE_1D_ITF_GTIN_14 | ID_IMAGE_1D_ITF_VARIABLE);
    /** All local image reader options. */
    public static final int All_Image_Readers = All_Local_Image_Readers;

    /** (ID_AUDIO_TALBEMEX) All audio readers */
    public static final int All_Audio_Readers = ID_AUDIO_TALBEMEX;

    /**
     * Types of errors a reader can report.
     */
    public enum ReaderError
    {
        /** No error */
        None,
        /** No valid symbology was given. */
        Error_No_Valid_Symbology,
        /** The symbology is invalid for the reader. */
        Error_Invalid_Symbology,
        /** Audio source is not in a supported format. */
        Error_Unsupported_Audio_Format,
        /** Image source is not in a supported format. */
        Error_Unsupported_Bitmap_Format,
        /** The specified format is wrong. */
        Error_Wrong_Format_Specified,
        /** Reader trying to use an unsupported read type. */
        Error_Unsupported_Read_Type,
        /** An allocation failed. */
        Error_Allocation_Failed,
        /** Missing module needed for data processing. */
        Error_Missing_Module,
        /** Image recognition server missing. */
        @Deprecated
        Error_Missing_Image_Recognition_Server,
        /** Image recognition key missing. */
        @Deprecated
        Error_Missing_Image_Recognition_Key,
        /** Network error. */
        @Deprecated
        Error_Network,
        /** Invalid image region. */
        Error_Invalid_Image_Region,
        /** The reader has not been initialized. */
        Error_Not_Initialized,
        /** Internal processing error unspecified. */
        Error_Internal
    }

    /** Symbology for when nothing is specified. */
    public enum UndefinedSymbology implements Symbology
    {
        /** Default symbology with no read option enabled. */
        Undefined("Undefined", ID_UNDEFINED);

        /** Name of the symbology. */
        protected final String mName;
        /** Bit value of the symbology. */
        protected final int mId;

        /**
         * Construct a new UndefinedSymbology object.
         * @param name BaseReader.Symbology internal name
         * @param id BaseReader.Symbology bit value.
         */
        UndefinedSymbology(String name, int id)
        {
            mName = name;
            mId = id;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public int getBitmaskValue()
        {
            return mId;
        }

        @Override
        public boolean withinMask(int mask)
        {
            // True when the masks share any bit. Undefined has id 0, so it is never within any
            // mask.
            return (mId & mask) != 0;
        }

        @Override
        public int addSymbology(int mask)
        {
            // Adds with |, so a bit already in the mask stays as it was. Undefined
            // adds 0 and leaves the mask as it was.
            return mask | getBitmaskValue();
        }
    }

    /** Symbologies read by the image readers */
    public enum ImageSymbology implements Symbology
    {
        /** Talbemex image watermarks. */
        Image_Talbemex("Image Talbemex", ID_IMAGE_TALBEMEX),
        /** SmartLabel. */
        Image_SmartLabel("SmartLabel\u00ae", ID_IMAGE_SMARTLABEL),
        /** UPC A barcodes. */
        Image_1D_UPCA("UPC A", ID_IMAGE_1D_UPCA),
        /** UPC E barcodes. */
        Image_1D_UPCE("UPC E", ID_IMAGE_1D_UPCE),
        /** EAN 13 barcodes. */
        Image_1D_EAN13("EAN 13", ID_IMAGE_1D_EAN13),
        /** EAN 8 barcodes. */
        Image_1D_EAN8("EAN 8", ID_IMAGE_1D_EAN8),
        /** Code 39 barcodes. */
        Image_1D_Code39("Code 39", ID_IMAGE_1D_CODE39),
        /** Code 128 barcodes. */
        Image_1D_Code128("Code 128", ID_IMAGE_1D_CODE128),
        /** DataBar barcodes. */
        Image_1D_DataBar("DataBar", ID_IMAGE_1D_DATABAR),
        /** DataBar Expanded barcodes. */
        Image_1D_DataBar_Expanded("DataBar Expanded", ID_IMAGE_1D_DATABAR_EXPANDED),
        /** QR codes. */
        Image_QRCode("QR Code", ID_IMAGE_QRCODE),
        /** ITF GTIN 14 barcodes. */
        Image_1D_ITF_GTIN_14("ITF GTIN 14", ID_IMAGE_1D_ITF_GTIN_14),
        /** ITF Variable barcodes. */
        Image_1D_ITF_Variable("ITF Variable", ID_IMAGE_1D_ITF_VARIABLE),
        /** Image recognition. */
        @Deprecated
        Image_Recognition("Image Recognition", ID_IMAGE_RECOGNITION);

        /** Name of symbology. */
        protected final String mName;
        /** Bit value of the symbology. */
        protected final int mId;

        /**
         * Construct a new ImageSymbology.
         * @param name BaseReader.Symbology internal name.
         * @param id BaseReader.Symbology bit value.
         */
        ImageSymbology(String name, int id)
        {
            mName = name;
            mId = id;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public int getBitmaskValue()
        {
            return mId;
        }

        @Override
        public boolean withinMask(int mask)
        {
            // True when this symbology's single bit is set in the mask. For example, Image_1D_UPCA
            // (16) is within All_Barcode_1D_Readers.
            return (mId & mask) != 0;
        }

        @Override
        public int addSymbology(int mask)
        {
            // Adding a bit that is already set leaves the mask as it was. For example,
            // Image_Talbemex twice gives 1 | 1 = 1.
            return mask | getBitmaskValue();
        }
    }

    /** Symbologies read by the audio readers. */
    public enum AudioSymbology implements Symbology
    {
        /** Talbemex audio watermarks. */
        Audio_Talbemex("Audio Talbemex", ID_AUDIO_TALBEMEX);

        /** Name of symbology. */
        protected final String mName;
        /** Bit value of the symbology. */
        protected final int mId;

        /**
         * Construct a new AudioSymbology.
         * @param name BaseReader.Symbology internal name.
         * @param id BaseReader.Symbology bit value.
         */
        AudioSymbology(String name, int id)
        {
            mName = name;
            mId = id;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public int getBitmaskValue()
        {
            return mId;
        }

        @Override
        public boolean withinMask(int mask)
        {
            // Audio_Talbemex is bit 24, so it is within All_Audio_Readers and never within any of
            // the image masks.
            return (mId & mask) != 0;
        }

        @Override
        public int addSymbology(int mask)
        {
            // Same rule as the other symbology types: a bit already set stays as it was.
            return mask | getBitmaskValue();
        }
    }

    /**
     * Implemented by the three symbology enums. Each value is a single bit, except Undefined at 0,
     * so values from different enums never overlap.
     */
    static public interface Symbology
    {

        /**
         * @return name of the symbology
         */
        public String getName();


        /**
         * @return int of the current symbology's value
         */
        public int getBitmaskValue();

        /**
         * @param mask base symbology mask
         * @return true if the specified object is within the specified mask.
         */
        public boolean withinMask(int mask);

        /**
         * Appends a symbology value to the provided symbology bitmask
         * @param mask base symbology bitmask
         * @return the resulting bitmask value
         */
        public int addSymbology(int mask);

    }

    /**
     * Performance strategy used by the readers
     */
    public enum PerformanceStrategy
    {
        /** Managed streaming input. */
        Streaming_Managed,
        /** Unmanaged streaming input. */
        Streaming_Unmanaged,
        /** File input. */
        File
    }

    /**
     * known reader types
     */
    protected enum ReaderType
    {
        /** Image reader */
        ImageReader,
        /** Audio reader. */
        AudioReader
    }

    /** Application context. */
    protected final Context mContext;

    /** The user specified processing */
    protected PerformanceStrategy mManagedPerformance = PerformanceStrategy.Streaming_Managed;

    /** All the symbologies requested for this particular reader. */
    protected final int mSymbologyMask;

    /** Lock associated with calls to allow safe thread execution behaviors. */
    protected final ReentrantLock mActionLock;

    /** Internal metadata of the reader. */
    protected final DataDictionary mMetadata;

    /** Current options in use. */
    protected ReaderOptions mOptions;

    /**
     * Construct a new base reader with these settings.
     * @param symbologies The set of symbologies to use on a given reader.
     * @param options Options object for controlling the reader.
     * @throws ReaderException if an error in the reader concerning construction occurs.
     */
    @SuppressWarnings("WeakerAccess")
    public BaseReader(int symbologies, @Nullable ReaderOptions options) throws ReaderException
    {

        // Taken from SdkInitProvider rather than passed in, so the reader never receives a Context
        // from its caller.
        mContext = SdkInitProvider.getAppContext();
        mSymbologyMask = symbologies;
        mOptions = options;
        mMetadata = new DataDictionary();
        // A fair lock, so waiting threads acquire it in arrival order.
        mActionLock = new ReentrantLock(true);

        Manager manager = Manager.getInstance();
        // With null options, the Manager's options are left as they were and getReaderOptions
        // returns null.
        if(mOptions != null)
        {
            // The options go to the Manager returned by getInstance, not only to this reader.
            manager.setManagerOptions(mOptions);
        }
        // Called on every construction, with or without options.
        manager.checkInWithMotherShip();
    }

    /**
     * Release Reader when done.
     */
    @CallSuper
    public void release()
    {
    }

    /**
     * With no symbologies given the result is 0, the same as Undefined. A repeated symbology is
     * counted once; for example, Image_1D_UPCA and Image_1D_UPCE give 16 | 32 = 48.
     */
    static public int buildSymbologyMask(Symbology... symbologies)
    {
        int mask = 0;
        for(Symbology symbology : symbologies)
            mask = symbology.addSymbology(mask);
        return mask;
    }

    /**
     * initialize data to start reader operations.
     * @throws ReaderException if the reader cannot be initialized
     */
    @CallSuper
    protected void initialize() throws ReaderException
    {
    }

    /**
     * Getter method for the ReaderOptions object created for specific reader.
     * @return Returns the current options that are affecting this reader.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public ReaderOptions getReaderOptions()
    {
        return mOptions;
    }

    /**
     * Change the options and reinitialize the reader as per the options.
     * @param options The modified options.
     * @throws ReaderException if the reader cannot be initialized.
     */
    @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
    public void setReaderOptions(ReaderOptions options) throws ReaderException
    {

        mOptions = options;
        // Assigned before initialize() so that it sees the new options. Unlike the constructor,
        // this does not pass them to the Manager.
        initialize();
    }

    /**
     * Returns the bitmask of symbologies enabled by this reader.
     * @return the symbology bitmask.
     */
    @SuppressWarnings("WeakerAccess")
    public int getActiveSymbologies()
    {
        return mSymbologyMask;
    }

    /**
     * Set the performance strategy of the reader.
     * @param requestedPerformance The performance strategy to use with readers.
     */
    @CallSuper
    public void setPerformanceStrategy(PerformanceStrategy requestedPerformance)
    {
        // Only records the strategy. Subclasses that act on it must call through, as @CallSuper
        // requires.
        mManagedPerformance = requestedPerformance;
    }


    /**
     * Clears cached read state. Does nothing in the base reader.
     */
    public void clearCache()
    {
    }

    /**
     * Checks if at least one symbology in the mask belongs to the given reader type.
     * @param symbologies Mask to query for containment.
     * @param readerType The reader type to check against.
     * @return true if one of the symbologies matches up.
     */
    protected boolean validateSymbologies(int symbologies, ReaderType readerType)
    {
        // False for a mask of 0, and for a mask whose bits all belong to the other reader type,
        // such as All_Audio_Readers checked as ImageReader.
        boolean ret = false;

        switch(readerType)
        {
            case AudioReader:
            {
                AudioSymbology[] symarray = AudioSymbology.values();
                for(AudioSymbology sym : symarray)
                {
                    if(sym.withinMask(symbologies))
                    {
                        ret = true;
                        break;
                    }
                }
            }
            break;
            case ImageReader:
            {
                // values() includes the deprecated Image_Recognition, so bit 18 alone still passes
                // as an image symbology.
                ImageSymbology[] symarray = ImageSymbology.values();
                for(ImageSymbology sym : symarray)
                {
                    if(sym.withinMask(symbologies))
                    {
                        ret = true;
                        break;
                    }
                }
            }
            break;
        }

        return ret;
    }

    /** Minimum width and height of a region, as a fraction of the image. */
    private static final float Minimum_Region_Dimension = 0.15f;

    /**
     * @param region region to evaluate
     * @param evaluateMinimums also reject regions smaller than the minimum dimension.
     * @return true if the bounds of the region are valid
     */
    protected boolean isValidRegion(RectF region, boolean evaluateMinimums)
    {
        boolean validRegion = true;

        // Coordinates are fractions of the image, from 0 to 1. Equal edges pass this test, so a
        // zero-size region is accepted when minimums are not checked.
        if(region.left < 0 || region.right > 1
            || region.top < 0 || region.bottom > 1
            || region.left > region.right
            || region.top > region.bottom)
        {
            validRegion = false;
        }
        else if(evaluateMinimums)
        {
            // Each side must be at least 0.15 of the image. For example, 0.2 to 0.3 (width 0.1) is
            // rejected and 0.2 to 0.4 (width 0.2) is accepted.
            if(region.width() < Minimum_Region_Dimension
                || region.height() < Minimum_Region_Dimension)
            {
                validRegion = false;
            }
        }

        return validRegion;
    }
}
