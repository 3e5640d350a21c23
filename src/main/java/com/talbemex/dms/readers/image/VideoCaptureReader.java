package com.talbemex.dms.readers.image;

import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.R;
import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;
import com.talbemex.dms.internal.FrameStorage;
import com.talbemex.dms.internal.NotificationCompleteListener;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.readers.BaseNativeReader;
import com.talbemex.dms.internal.readers.ImageDataHelper;
import com.talbemex.dms.internal.readers.barcodereader.ReaderBarcode;
import com.talbemex.dms.internal.readers.imagereader.ReaderTalbemex;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.readers.BaseCaptureReader;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Abstract class used to provide interface for all reader types that process image frames.
 *
 * This class supports multiple reader modules (watermark and barcode) processing
 * each frame.
 */
public abstract class VideoCaptureReader extends BaseCaptureReader {
    private static final String TAG = "VideoCaptureReader";
    private ImageDataHelper mBufferMgr;
    private CaptureFormat mFrameFormat;


    private FrameStorage mFrameStorage;
    /**
     * Modules are added Talbemex first, then barcode, and per-frame results keep that order.
     */
    List<BaseNativeReader> mReaders = new ArrayList<>();
    private Semaphore mFrameInUse;
    private int mFrameNumber;
    private boolean mAllowSmallRegions;
    private boolean mEnableExtendedDataLogging;

    /**
     * Creates a reader for the given image symbologies and frame format.
     *
     * @param symbologyMask        {@link ImageSymbology } mask to use for creating this reader.
     * @param format               The {@link CaptureFormat} image format used for handling
     *                             the Frame data
     * @param options              Any reader specific options.  Null or empty if none
     *                             required.
     * @throws ReaderException Thrown when the symbologies are invalid for this reader type or a
     *                         reader module could not be loaded.
     */
    public VideoCaptureReader(int symbologyMask, @Nullable ReaderOptions options,
                              @NonNull CaptureFormat format) throws ReaderException {
        super(symbologyMask, options);
        this.mBufferMgr = new ImageDataHelper();

        this.mFrameFormat = format;

        NotificationCompleteListener notifyCompleteListener = new NotificationCompleteListener() {
            @Override
            public void onStatusNotifyComplete(DataDictionary metadata) {
                // Metadata is emptied once listeners have been notified.
                metadata.clear(true);
            }
        };
        this.mDetector.setNotificationCompleteListener(notifyCompleteListener);

        this.mFrameStorage = FrameStorage.getInstance();

        // This must run after mFrameFormat is set, because each module is built with that format.
        initialize();
    }

    /**
     * {@inheritDoc} This implementation validates the image symbologies and creates the
     * native reader modules required by them.
     */
    @Override
    protected void initialize() throws ReaderException {
        super.initialize();

        this.mActionLock.lock();
        try {
            // Removes modules from any earlier initialization so repeated calls do not stack
            // readers.
            release();
            this.mFrameNumber = 0;
            // The mask must contain at least one image symbology and no audio symbology.
            // Image_Talbemex is also required unless OptionEntry4 is "1".
            if (!validateSymbologies(this.mSymbologyMask, ReaderType.ImageReader)) {
                throw new ReaderException(R.string.error_dms_reader_no_valid_symbology);
            } else if (validateSymbologies(this.mSymbologyMask, ReaderType.AudioReader)) {
                throw new ReaderException(R.string.error_dms_reader_invalid_symbology);
            } else {
                // Talbemex symbology is required unless excluded by option
                if (!ImageSymbology.Image_Talbemex.withinMask(this.mSymbologyMask)
                        && !ReaderOptions.isOptionSet(this.mOptions, "OptionEntry4", "1")) {
                    throw new ReaderException(R.string.error_dms_reader_image_talbemex_required);
                }
            }

            if (ReaderTalbemex.moduleShouldLoad(this.mSymbologyMask)) {
                try {
                    // A module that fails to load is turned into a ReaderException, so callers see
                    // a single exception type.
                    ReaderTalbemex talbemexReader = new ReaderTalbemex(this.mSymbologyMask, this.mOptions, this.mFrameFormat, true);
                    this.mReaders.add(talbemexReader);
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    Log.e(TAG, "Unable to load watermark lib", e);
                    throw new ReaderException(R.string.error_dms_reader_missing_module_watermark);
                } catch (ReaderException e) {
                    Log.e(TAG, "Invalid reader parameter specified", e);
                    throw new ReaderException(e.getMessage());
                }
            }

            if (ReaderBarcode.moduleShouldLoad(this.mSymbologyMask)) {
                try {
                    ReaderBarcode barcodeReader = new ReaderBarcode(this.mSymbologyMask, this.mOptions, this.mFrameFormat, true);
                    this.mReaders.add(barcodeReader);
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    Log.e(TAG, "Unable to load watermark lib", e);
                    throw new ReaderException(R.string.error_dms_reader_missing_module_barcode);
                } catch (ReaderException e) {
                    Log.e(TAG, "Invalid reader parameter specified", e);
                    throw new ReaderException(e.getMessage());
                }
            }

            if (ImageSymbology.Image_Recognition.withinMask(this.mSymbologyMask)) {
                //an error in that we need image recognition, but there is no reader created to support it yet.
                Log.e(TAG, SdkInitProvider.getAppContext().getString(R.string.logcat_error_image_rec));
            }
            this.mAllowSmallRegions = ReaderOptions.isOptionSet(mOptions, "OptionEntry5", "1");

            this.mEnableExtendedDataLogging = ReaderOptions.isOptionSet(mOptions, "OptionEntry7", "1");

            // A fresh zero-permit semaphore is shared by all modules of this initialization. Each
            // module returns one permit per frame.
            mFrameInUse = new Semaphore(0);
            for (BaseNativeReader reader : mReaders) {
                reader.setFrameInUseSemaphore(mFrameInUse);
                // New modules start with the current managed strategy. setPerformanceStrategy()
                // only reaches modules that already exist.
                reader.setPerformanceStrategy(mManagedPerformance);
            }
        } finally {
            this.mActionLock.unlock();
        }
    }

    /**
     * {@inheritDoc} This implementation uninitializes and removes all reader modules and
     * clears the frame storage and buffers.
     */
    @Override
    public void release() {
        this.mActionLock.lock();
        try {
            for (BaseNativeReader reader : mReaders) {
                reader.uninitialize();
            }
            mReaders.clear();
            mFrameStorage.resetStorage();
            mBufferMgr.clear();

            super.release();
        } finally {
            this.mActionLock.unlock();
        }
    }

    /**
     * <p>Removes any stored reads which have already been returned from the cache. </p>
     * <p>
     * Forces the reader to clear any cache such that the current read results header
     * (barcode payload, watermark message, etc) are no longer compared against the
     * values of the current read results.  Each reader module will be cleared of the cache.
     * </p>
     */
    @Override
    public void clearCache() {
        super.clearCache();

        mActionLock.lock();
        try {
            for (BaseNativeReader reader : mReaders) {
                reader.clearCache();
            }
        } finally {
            mActionLock.unlock();
        }
    }

    @Override
    public void setPerformanceStrategy(PerformanceStrategy value) {
        super.setPerformanceStrategy(value);

        for (BaseNativeReader reader : mReaders) {
            reader.setPerformanceStrategy(value);
        }
    }

    /**
     * Overloaded method that will forward on a properly formatted
     * {@link ImageData}. This will assume the frame format is the same as
     * the one specified at creation.
     *
     * @param frameData    The frame data
     * @param frameWidth   frame width in Pixels
     * @param frameHeight  frame height in Pixels
     * @throws ReaderException Thrown when the frame could not be processed.
     */
    public void processImageFrame(@NonNull byte[] frameData, int frameWidth, int frameHeight)
            throws ReaderException {
        // wrap the raw frame data in an ImageData
        ImageData imageData = new ImageData(frameData,
                frameWidth, frameHeight, frameWidth,
                CaptureFormat.toHelperFormat(mFrameFormat),
                false);

        // The wrapper above uses frameWidth as the row stride, so frameData must not contain row
        // padding.
        processImageFrame(imageData);
    }

    /**
     * Processes a new image frame (usually a video frame) with all reader modules. Upon
     * completion, all listeners are notified.
     *
     * @param frameReference the image data of the frame
     * @throws ReaderException Thrown when a buffer for the frame could not be allocated.
     */
    public void processImageFrame(@NonNull ImageData frameReference) throws ReaderException {
        this.mActionLock.lock();
        try {
            // clear our metadata for this frame process
            mMetadata.clear(true);

            // perform a memory copy for the image data so that it can safely be processed
            int imageDataLength = 0;
            if (!(frameReference.mImageData instanceof ImagePlane[])) {
                imageDataLength = ((byte[]) frameReference.mImageData).length;
            } else {
                // For planar input, only the first plane's capacity sizes the requested buffer.
                imageDataLength = ((ImagePlane[]) frameReference.mImageData)[0].capacity();
            }

            ImageDataHelper.ImageBuffer imgBuffer = mBufferMgr.getBuffer(imageDataLength);
            if (imgBuffer == null) {
                // The lock is still released by the finally block when this throws.
                throw new ReaderException(R.string.error_dms_reader_image_alloc_failed);
            }
            // From here on frameReference points at the managed buffer copy, whose image data is
            // an ImagePlane array, which the loop below depends on. The caller's original array or
            // planes are no longer used.
            frameReference = imgBuffer.createByteBufferImageData(frameReference);

            int totalImageDataLength = 0;
            // Null planes are skipped. The total is the sum of all plane capacities, for example 3
            // planes of 1000 bytes give 3000.
            for (ImagePlane plane : ((ImagePlane[]) frameReference.mImageData)) {
                if (null == plane)
                    continue;
                totalImageDataLength += plane.capacity();
            }
            mFrameStorage.setFrameDimensions(
                    frameReference.mWidth,
                    frameReference.mHeight,
                    totalImageDataLength,
                    CaptureFormat.fromHelperFormat(frameReference.mImageFormat));

            // update to the new frame
            mFrameNumber++;
            // clear the processed flags and hand the frame to each reader
            for (BaseNativeReader reader : mReaders) {
                // Processed flags are reset before each module gets the frame, so the checks below
                // only see this frame's work.
                reader.clearProcessedFlag();
                reader.processImage(frameReference, mFrameNumber);
            }

            ArrayList<ReadResult> readResults = null;
            int symbologiesProcessed = 0;
            // wait until every reader has released the frame
            try {
                // Blocks until every module has given back one permit for this frame; the
                // semaphore starts at zero, so this call waits for all of them. With no modules
                // the count is zero and it returns at once. If the wait is interrupted, it still
                // waits for every module and then restores the thread's interrupt status.
                mFrameInUse.acquire(mReaders.size());
            } catch (InterruptedException e) {
                Log.e(TAG, "NRR: Await interrupted", e);
                mFrameInUse.acquireUninterruptibly(mReaders.size());
                Thread.currentThread().interrupt();
            }

            // iterate through all our readers and grab the results or
            // error for this iteration.
            for (BaseNativeReader reader : mReaders) {
                ReadResult result = reader.getReadResult();

                if (reader.isFrameProcessed()) {
                    // Combines the symbology masks of the modules that set their processed flag
                    // for this frame.
                    symbologiesProcessed |= reader.getSymbologies();
                }

                if (result != null) { //add this reader to the list if it returned a result
                    if (readResults == null) {
                        readResults = new ArrayList<ReadResult>();
                    }
                    // Whether a read is new depends on each module's cache of decoded payloads.
                    // clearCache() resets that cache.
                    result.setIsNewRead(reader.isNewRead(result.getDecodedPayload()));
                    // Frames in SENSOR_RAW format are never stored with a result.
                    if (!result.isFrameStored()
                            && frameReference.mImageFormat != HelperCaptureFormat.SENSOR_RAW) {
                        result.storeImageFrame(frameReference);
                    }
                    reader.getMetadata().merge(result.getMetadata());
                    readResults.add(result);
                } else if (reader.getLastError() != ReaderError.None) {
                    notifyOfError(reader.getLastError());
                    reader.clearLastError();
                }
                mMetadata.merge(reader.getMetadata());
            }

            // The buffer goes back to the manager only after all modules have released the frame
            // and any results have stored it.
            if (null != imgBuffer) {
                this.mBufferMgr.releaseBuffer(imgBuffer);
            }

            if (readResults != null) {
                notifyOfReadResults(readResults);
            }

            mMetadata.setValue(DataDictionary.SymbologiesProcessed, symbologiesProcessed);
            // The frame counts as dropped when no module processed it.
            mMetadata.setValue(DataDictionary.FrameDropped, symbologiesProcessed == 0);
            if (mEnableExtendedDataLogging) {

                // Scheduler performance values are copied with a Scheduler_ key prefix, and only
                // when OptionEntry7 is "1".
                Map<String, String> perfData = Scheduler.getInstance().getPerfData();
                if (null != perfData) {
                    Set<String> keys = perfData.keySet();
                    for (String key : keys) {
                        mMetadata.setValue("Scheduler_" + key, perfData.get(key));
                    }
                }
            }

            // indicate that we are complete with processing this frame.
            notifyListeners(mMetadata, true);
        } finally {
            this.mActionLock.unlock();
        }
    }

    /**
     * Sets the region of the frame in which all reader modules search.
     *
     * @param region the detection region
     * @return {@code ReaderError.Error_Invalid_Image_Region} if the region is invalid, else
     *         {@code ReaderError.None}
     */
    public ReaderError setImageDetectionRegion(RectF region) {
        // The second argument is true unless OptionEntry5 was "1" at initialization. An invalid
        // region leaves every module's region unchanged.
        if (!isValidRegion(region, !mAllowSmallRegions)) {
            return ReaderError.Error_Invalid_Image_Region;
        }
        for (BaseNativeReader reader : mReaders) {
            reader.setReadRegion(region);
        }
        return ReaderError.None;
    }

    /**
     * Replaces the buffer manager used for frame copies. Buffers held by the previous manager are
     * not cleared here.
     */
    void setBufferManager(ImageDataHelper mgr) {
        this.mBufferMgr = mgr;
    }
}
