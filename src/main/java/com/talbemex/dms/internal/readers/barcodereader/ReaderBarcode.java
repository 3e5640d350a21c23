package com.talbemex.dms.internal.readers.barcodereader;

import android.graphics.Point;
import android.util.Log;

import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;
import com.talbemex.dms.internal.readers.BaseNativeReader;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.internal.scheduler.TimeEntry;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Barcode reader implementation.
 */
public class ReaderBarcode extends BaseNativeReader {

    /**
     * Log cat tag.
     */
    private static final String TAG = "ReaderBarcode";

    /**
     * Decoder type.
     */
    private static final String Decoder_Name = "Barcode";

    /**
     * Interval for inverted reads, passed to the native reader.
     */
    private int mInvertedReadInterval;

    /**
     * Indicates whether the same code must be read consecutively before being returned to the user.
     */
    private boolean mRequireConsecutive;

    /**
     * Frame height
     */
    private int mFrameHeight;

    /**
     * Frame width
     */
    private int mFrameWidth;

    /**
     * Read region offset x
     */
    private int mOffsetX;

    /**
     * Read region offset y
     */
    private int mOffsetY;

    /**
     * Symbologies this module handles, used both as the supported list and by moduleShouldLoad.
     */
    private static final BaseReader.ImageSymbology[] mModuleSymbologies = { BaseReader.ImageSymbology.Image_1D_UPCA, BaseReader.ImageSymbology.Image_1D_UPCE, BaseReader.ImageSymbology.Image_1D_EAN13, BaseReader.ImageSymbology.Image_1D_EAN8, BaseReader.ImageSymbology.Image_1D_Code39, BaseReader.ImageSymbology.Image_1D_Code128, BaseReader.ImageSymbology.Image_1D_DataBar, BaseReader.ImageSymbology.Image_1D_DataBar_Expanded, BaseReader.ImageSymbology.Image_QRCode, BaseReader.ImageSymbology.Image_1D_ITF_GTIN_14, BaseReader.ImageSymbology.Image_1D_ITF_Variable };

    /**
     * Configures reader for operation.
     *
     * @param symbologies Active symbologies.
     * @param optionsCollection Options which configure the reader.
     * @param captureFormat Native capture format used by the scanner.
     * @param useHelperBuffers Flag passed on to the base reader.
     * @throws UnsatisfiedLinkError Cannot find native library.
     * @throws SecurityException Attempting to access a protected member.
     * @throws ReaderException If the reader cannot be initialized.
     */
    public ReaderBarcode(final int symbologies, final ReaderOptions optionsCollection, final CaptureFormat captureFormat, final boolean useHelperBuffers) throws UnsatisfiedLinkError, SecurityException, ReaderException {
        super(Decoder_Name, Scheduler.ReaderType.Barcode, symbologies, optionsCollection, captureFormat, Scheduler.ReaderPriority.Medium, useHelperBuffers);
        mSupportedSymbologies = mModuleSymbologies;
        trimActiveSymbologiesBasedOnSupported();
        // Must load before initialize(16) below, whose native calls would otherwise fail to link.
        System.loadLibrary("ImageBarcode");

        mRequireConsecutive = true;
        mInvertedReadInterval = 0;

        // A missing or non-integer InvertedReadInterval keeps the default of 0. Only an
        // OptionEntry1 value of "0" turns off the consecutive-read requirement.
        if (optionsCollection != null) {
            String optionValue = optionsCollection.getValue("InvertedReadInterval");
            if (optionValue != null) {
                Integer intValue = null;
                try {
                    intValue = Integer.valueOf(optionValue);
                } catch (NumberFormatException e) {
                    // bad value, keep the default
                }
                if (intValue != null) {
                    mInvertedReadInterval = intValue;
                }
            }
        }

        // Optional config params
        if( ReaderOptions.isOptionSet(optionsCollection, "OptionEntry1", "0"))
            mRequireConsecutive = false;
        else
            mRequireConsecutive = true;

        mOffsetX = 0;
        mOffsetY = 0;

        // Runs after the options are parsed because initialize passes them to the native reader.
        // 16 becomes the default maximum read duration.
        initialize(16);
    }

    /**
     * Initializes native code. Called once during the reader's life cycle and must be called before any other native barcode reader
     * methods are called.
     *
     * @param maximumReadDuration Default maximum value to use for read duration.
     * @throws ReaderException If the reader cannot be initialized.
     */
    @Override
    public void initialize(long maximumReadDuration) throws ReaderException {
        super.initialize(maximumReadDuration);
        // The handle is created with the active symbology mask. Options reach the native side only
        // here, so later changes to the option fields are not passed on.
        mInstance = nativeInitialize(mSymbologies);
        nativeSetOptions(mInstance, mInvertedReadInterval, mRequireConsecutive);
    }

    /**
     * Indicates whether the module should be loaded for the given set of symbologies.  View the {@link BaseReader.Symbology} class for
     * detailed information.
     *
     * @param symbologies Symbology mask to be examined.
     * @return True if the module should be loaded for the specified symbologies, false otherwise.
     */
    public static boolean moduleShouldLoad(final int symbologies) {
        // True if any bit in the mask matches one of this module's symbologies.
        boolean load = false;

        for (BaseReader.ImageSymbology val : mModuleSymbologies) {
            if (val.withinMask(symbologies)) {
                load = true;
                break;
            }
        }
        return load;
    }

    /**
     * Uninitializes native code. Called once during the reader's life cycle, at which point all native barcode reader methods should no
     * longer be accessed.
     */
    @Override
    public void uninitialize() {
        super.uninitialize();
        nativeUninitialize(mInstance);
        // Cleared so the freed native handle is not passed on again.
        mInstance = 0;
    }

    /**
     * Passes the frame's image data to the native reader for extraction of supported 1D and 2D barcodes.
     *
     * @param imageData Provides supporting image data for the reader.
     * @param frameNumber Number of the frame being processed.
     * @param useHelperBuffers Forces the frame to be processed.
     * @return ReadResult with barcode data on a successful read, null on a failed read.
     */
    @Override
    protected ReadResult processImageInternal(final ImageData imageData, final int frameNumber, final boolean useHelperBuffers) {

        ReadResult readResult = null;

        if (mCameraInfoInitialized == false) {
            initializedCameraInfo();
        }

        // Cleared on every call, including raw and skipped frames, so data from an earlier frame
        // never reaches a new result.
        mMetadata.clear(false);

        // Raw sensor frames are never decoded; they return null before frame throttling is
        // checked.
        if(imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW )
            return readResult;


        // useHelperBuffers forces a read even when shouldProcessFrame declines.
        if (shouldProcessFrame() || useHelperBuffers) {
            TimeEntry entry = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Reading, mDefaultReadDuration);
            mFrameProcessed = true;
            mMetadata.setValue(DataDictionary.FrameNumber, frameNumber);

            // Frame size is kept for the isValidPoints check in parseResult.
            mFrameWidth = imageData.mWidth;
            mFrameHeight = imageData.mHeight;

            // Kept in fields so parseResult can shift the returned corners by the read-region
            // offset into full-frame coordinates.
            mOffsetX = getReadRegionOffsetX(imageData.mWidth);
            mOffsetY = getReadRegionOffsetY(imageData.mHeight);

            ImagePlane[] imagePlanes = null ;
            String resultJson = null;
            if (imageData.mImageData instanceof ImagePlane[]) {
                imagePlanes = (ImagePlane[]) imageData.mImageData;

            }

            // Only the first plane is passed, and only when its buffer is direct. A heap buffer
            // leaves resultJson null with no log, and the frame yields no result.
            if( imagePlanes != null && imagePlanes.length > 0 ){
                if (imagePlanes[0].mPlane.isDirect()) {
                    resultJson = nativeReadImage(mInstance, imagePlanes[0].mPlane, imageData.mWidth, imageData.mHeight, imageData.mRowBytes, mOffsetX, mOffsetY,
                            getReadRegionWidth(imageData.mWidth), getReadRegionHeight(imageData.mHeight), helperFormatToCore(imageData.mImageFormat),frameNumber);
                }
            }
            else
                Log.e(TAG, "Invalid image format in barcode reader");

            // Read time is recorded even when no native call was made.
            long decodeTime = mPerformanceTracker.endOperation(entry);
            if (mEnableExtendedDataLogging) {
                mMetadata.setValue("Elapsed_Barcode", decodeTime);
            }

            // JSON parsing is timed separately under the Buffering category.
            TimeEntry bufferingTiming = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Buffering, 0);
            readResult = parseResult(resultJson);
            mPerformanceTracker.endOperation(bufferingTiming);

        }
        return readResult;
    }

    /**
     * Null JSON gives null. A result is returned only when the JSON parses and holds at least one
     * barcode, and only the first barcode and first location are used.
     */
    private ReadResult parseResult(String json)
    {
        ReadResult readResult = null;
   
        if( null != json)
        {
            NativeQRBarData qrBarData = new NativeQRBarData();
            if (qrBarData.parseJson(json) && qrBarData.foundBarcode()) {
                BarcodeLocation loc = qrBarData.getLocation();
                QRBarResult result = qrBarData.getBarcodeData();
                if (result != null) {
                    PayloadBarcode payload = new PayloadBarcode(result);
                    Payload resultPayload = new Payload(payload.getCpmPath());
                    mMetadata.setValue("Decode_Barcode", resultPayload.getPayloadString());
                    if (loc != null) {

                        // These Points come from a NativeQRBarData built fresh for this call, so
                        // the in-place offset is applied only once.
                        List<Point> location = loc.getPoints();
                        if (null != location) {
                            if( mOffsetX != 0 || mOffsetY != 0){
                                for(Point point : location){
                                    point.offset(mOffsetX, mOffsetY);
                                }
                            }

                            // The location is attached only when isValidPoints accepts it; the
                            // barcode result is returned either way.
                            if( isValidPoints(mFrameWidth, mFrameHeight, location ) )
                                mMetadata.setValue(DataDictionary.BarcodeLocation, location);
                            else{
                                Log.i(TAG, "BC: no location pts within frame");
                            }
                        }
                    }

                    // Built from mMetadata.copy(), while mMetadata itself is cleared at the start
                    // of the next call.
                    readResult = new ReadResult(resultPayload, mMetadata.copy(), true);
                }
            }
        }
        return readResult;
    }

    /**
     * Get the version of the native library
     */
    private native String nativeGetVersion();

    /**
     * Initialize the native barcode reader.
     *
     * @param symbologies List of symbologies to search for on a given frame.
     * @return Handle to native barcode reader instance.
     */
    private native long nativeInitialize(final int symbologies);

    /**
     * Update native barcode reader options.
     *
     * @param instance Handle to native barcode reader instance.
     */
    private native void nativeSetOptions(final long instance, final int invertedReadInterval, final boolean requireConsecutive);

    /**
     * Uninitialize the native barcode reader.
     *
     * @param instance Handle to native barcode reader instance.
     */
    private native void nativeUninitialize(final long instance);

    /**
     * Provides the native reader with frame data for extraction of supported barcodes.
     *
     * @param instance Handle to native barcode reader instance.
     * @param dataBuffer Buffer containing image data.
     * @param width Width of image.
     * @param height Height of image.
     * @param offsetX Offset in X direction.
     * @param offsetY Offset in Y direction.
     * @param cropWidth Cropping width.
     * @param cropHeight Cropping height.
     * @param imageFormat Image format.
     * @param frameNumber Frame number.
     * @return JSON result string, or null.
     */
    private native String nativeReadImage(final long instance, final Object dataBuffer, final int width, final int height, final int rowBytes, final int offsetX, final int offsetY, final int cropWidth, final int cropHeight, final int imageFormat, final int frameNumber);

    private native String nativeReadImagePlanar(final long instance, ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, final int width, final int height, final int rowBytesY, final int rowBytesV, final int rowStepV, final int offsetX, final int offsetY, final int cropWidth, final int cropHeight);
}
