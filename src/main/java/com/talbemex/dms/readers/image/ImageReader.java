/*
 * Builds an image reader by loading a watermark module and a barcode module into a list of native
 * readers, chosen by the symbology mask and options. Frames or bitmaps are copied into a pooled
 * buffer from the buffer helper, then passed in list order to each native reader with a running
 * frame number. Non-null results are collected and each reader's metadata is merged into one
 * dictionary. Every public operation holds mActionLock, and initialize() must run, as the
 * constructor does, before any frame is processed.
 */
package com.talbemex.dms.readers.image;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.R;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.readers.BaseNativeReader;
import com.talbemex.dms.internal.readers.ImageDataHelper;
import com.talbemex.dms.internal.readers.barcodereader.ReaderBarcode;
import com.talbemex.dms.internal.readers.imagereader.ReaderTalbemex;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;

import java.util.ArrayList;
import java.util.List;

public class ImageReader extends BaseReader {
    private static final String TAG = "ImageReader";
    private CaptureFormat mCaptureFormat;
    /**
     * Counts frames passed to the native readers by either process method; initialize() resets it
     * to 0.
     */
    private int mFrameNumber;
    /**
     * Holds the native readers in the order they were added (watermark, then barcode), which sets
     * the order of returned results.
     */
    List<BaseNativeReader> mReaders = new ArrayList<>();
    private ImageDataHelper mBufferMgr = new ImageDataHelper();
    private boolean mAllowBarcodeBitmapReading;
    private boolean mAllowSmallRegions;

    public ImageReader(int symbologyMask,
                       @Nullable ReaderOptions options,
                       @NonNull CaptureFormat captureFormat) throws ReaderException {
        super(symbologyMask, options);
        this.mCaptureFormat = captureFormat;
        // The constructor fails with ReaderException if validation or module loading fails, so a
        // constructed instance always has its readers set up.
        initialize();
    }
    @Override
    protected void initialize() throws ReaderException {
        super.initialize();
        mActionLock.lock();
        try {
            // Clears readers and buffers from any earlier initialize(), so calling it again does
            // not add a second copy of each module; release() takes mActionLock again while it is
            // held here, so this path needs that lock to allow re-entry.
            release();
            if (!validateSymbologies(mSymbologyMask, BaseReader.ReaderType.ImageReader)) {
                throw new ReaderException(R.string.error_dms_reader_no_valid_symbology);
            }
            if (validateSymbologies(mSymbologyMask, BaseReader.ReaderType.AudioReader)) {
                throw new ReaderException(R.string.error_dms_reader_invalid_symbology);
            }
            // A mask without Image_Talbemex is accepted only when option OptionEntry4 is set to
            // "1".
            if (!ImageSymbology.Image_Talbemex.withinMask(mSymbologyMask)) {
                if (!ReaderOptions.isOptionSet(mOptions, "OptionEntry4", "1")) {
                    throw new ReaderException(R.string.error_dms_reader_image_talbemex_required);
                }
            }
            // Options are read once here; changing mOptions later has no effect until initialize()
            // runs again.
            mAllowBarcodeBitmapReading = ReaderOptions.isOptionSet(mOptions, "OptionEntry3",
                    "1");
            mAllowSmallRegions = ReaderOptions.isOptionSet(mOptions, "OptionEntry5",
                    "1");

            // The value passed as the defer flag to each native reader constructor; being false,
            // it asks each module to set up now.
            mFrameNumber = 0;
            final boolean DEFER_INIT = false;

            if (ReaderTalbemex.moduleShouldLoad(mSymbologyMask)) {
                try {
                    BaseNativeReader baseReader = new ReaderTalbemex(mSymbologyMask, mOptions, mCaptureFormat, DEFER_INIT);
                    mReaders.add(baseReader);
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    Log.e(TAG, "Unable to load watermark lib", e);
                    throw new ReaderException(R.string.error_dms_reader_missing_module_watermark);
                } catch (ReaderException re) {
                    Log.e(TAG, "Invalid reader parameter specified", re);
                    throw new ReaderException(re.getMessage());
                }
            }

            if (ReaderBarcode.moduleShouldLoad(mSymbologyMask)) {
                try {
                    final BaseNativeReader baseReader = new ReaderBarcode(mSymbologyMask, mOptions, mCaptureFormat, DEFER_INIT);
                    mReaders.add(baseReader);
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    Log.e(TAG, "Unable to load barcode lib", e);
                    throw new ReaderException(R.string.error_dms_reader_missing_module_barcode);
                } catch (ReaderException re) {
                    Log.e(TAG, "Invalid reader parameter specified", re);
                    throw new ReaderException(re.getMessage());
                }
            }

            // Image_Recognition in the mask loads no reader; it only logs an error, and
            // initialization continues.
            if (ImageSymbology.Image_Recognition.withinMask(mSymbologyMask)) {
                Log.e(TAG, SdkInitProvider.getAppContext().getString(R.string.logcat_error_image_rec));
            }

            // New readers get the current managed strategy so they match what
            // setPerformanceStrategy set before this initialize().
            for (BaseNativeReader reader : mReaders) {
                reader.setPerformanceStrategy(mManagedPerformance);
            }
        } finally {
            mActionLock.unlock();
        }
    }
    @Override
    public void release() {
        mActionLock.lock();
        try {
            for (BaseNativeReader reader : mReaders) {
                reader.uninitialize();
            }
            mReaders.clear();

            mBufferMgr.clear();
            super.release();

        } finally {
            mActionLock.unlock();
        }
    }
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
    public void setPerformanceStrategy(PerformanceStrategy performanceStrategy) {
        super.setPerformanceStrategy(performanceStrategy);
        for (BaseNativeReader reader : mReaders) {
            reader.setPerformanceStrategy(performanceStrategy);
        }
    }
    public List<ReadResult> processImageFrame(@NonNull byte[] data, int imageWidth, int imageHeight)
                                              throws ReaderException {
        // Assumes tightly packed rows: the row stride is the width, so a 640x480 frame is read
        // with a 640-byte stride.
        ImageData imageData = new ImageData(data, imageWidth, imageHeight, imageWidth,
                CaptureFormat.toHelperFormat(mCaptureFormat), false);
        return processImageFrame(imageData);
    }
    public List<ReadResult> processImageFrame(@NonNull ImageData imageData) throws ReaderException {
        // Stays null when no reader returns a result, so callers get null rather than an empty
        // list.
        List<ReadResult> readResultList = null;
        mActionLock.lock();
        try {
            mFrameNumber++;
            // Metadata is reset per frame, so getMetadata() reflects only the latest frame.
            mMetadata.clear(true);

            final int capacity;
            // For planar input only the first plane's capacity sizes the pooled buffer.
            if (imageData.mImageData instanceof ImagePlane[]) {
                final ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;
                capacity = planes[0].capacity();
            } else {
                byte[] bytes = (byte[]) imageData.mImageData;
                capacity = bytes.length;
            }
            if (mBufferMgr.getBuffer(capacity) == null) {
                throw new ReaderException(R.string.error_dms_reader_image_alloc_failed);
            }
            ImageDataHelper.ImageBuffer buffer;
            buffer = mBufferMgr.getBuffer(capacity);
            // The frame is copied into the pooled buffer, and readers see that copy rather than
            // the caller's array or planes.
            imageData = buffer.createByteBufferImageData(imageData);

            for (BaseNativeReader baseReader : mReaders) {
                ReadResult result = baseReader.processImage(imageData, mFrameNumber);
                if (result != null) {
                    if (readResultList == null) readResultList = new ArrayList<>();
                    // The new-read flag is decided by the reader that produced the result, from
                    // its decoded payload.
                    result.setIsNewRead(baseReader.isNewRead(result.getDecodedPayload()));
                    readResultList.add(result);
                }
                DataDictionary data = baseReader.getMetadata();
                mMetadata.merge(data);
            }
            if (buffer != null) {
                mBufferMgr.releaseBuffer(buffer);
            }
        } finally {
            mActionLock.unlock();
        }
        return readResultList;
    }
    public List<ReadResult> processBitmap(@NonNull Bitmap bitmap) throws ReaderException {
        List<ReadResult> readResultList = null;
        ImageData callbackImageData = null;
        int symbologiesProcessed = 0;

        mActionLock.lock();
        try {
            mFrameNumber++;
            // ARGB_8888 is four bytes per pixel, which the buffer size below depends on.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new ReaderException(R.string.error_dms_reader_image_unsupported_bitmap_format);
            }
            if (mCaptureFormat != CaptureFormat.ARGB8888) {
                throw new ReaderException(R.string.error_dms_reader_image_wrong_bitmap_format);
            }
            // Barcode symbologies require bitmap barcode reading to be enabled
            if ((mSymbologyMask & All_Barcode_1D_Readers) != 0 && !mAllowBarcodeBitmapReading) {
                throw new ReaderException(R.string.error_dms_reader_image_unsupported_read_type);
            }

            mMetadata.clear(true);
                /*
                   Since there are individual reader modules for Barcode & Imager,
                   each will need to access the bitmap pixel data.
                 */

            ImageDataHelper.ImageBuffer buffer;
            // For a 1920x1080 ARGB_8888 bitmap this is 1920*1080*4 = 8,294,400 bytes.
            final int requiredBytes = bitmap.getByteCount();
            buffer = mBufferMgr.getBuffer(requiredBytes);
            if (buffer == null) throw new ReaderException(R.string.error_dms_reader_image_alloc_failed);
            bitmap.copyPixelsToBuffer(buffer.getBuffer());

            // Uses the bitmap's own row bytes as the stride, so padded rows are read correctly.
            callbackImageData = new ImageData(buffer.getPlanes(), bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getRowBytes(), CaptureFormat.toHelperFormat(mCaptureFormat), true);

            for (BaseNativeReader baseReader : mReaders) {
                // Resetting the flag first means isFrameProcessed() below reports only whether
                // this reader handled this bitmap.
                baseReader.clearProcessedFlag();
                ReadResult result = baseReader.processImage(callbackImageData, mFrameNumber);
                // METRICS
                if (baseReader.isFrameProcessed()) {
                    // ORs the symbology bits of each reader that processed the frame; e.g. if only
                    // the watermark reader ran, only its bits appear.
                    symbologiesProcessed |= baseReader.getSymbologies();
                }
                if (result != null) {
                    if (readResultList == null) readResultList = new ArrayList<>();
                    result.setIsNewRead(baseReader.isNewRead(result.getDecodedPayload()));
                    readResultList.add(result);
                }
                DataDictionary data = baseReader.getMetadata();
                mMetadata.merge(data);
            }
            // METRICS
            mMetadata.setValue(DataDictionary.SymbologiesProcessed, symbologiesProcessed);
            mBufferMgr.releaseBuffer(buffer);
        } finally {
            mActionLock.unlock();
        }
        return readResultList;
    }
    /**
     * Returns the live dictionary that the next processed frame clears and refills.
     */
    public DataDictionary getMetadata() {
        return mMetadata;
    }
    /**
     * Allows restricting the image detection and read response areas.
     *
     * @param region - region to restrict reading to
     * @return ReaderError == None if region could be set, Error_Invalid_Image_Region otherwise.
     */
    public ReaderError setImageDetectionRegion(RectF region) {
        ReaderError rc = ReaderError.None;
        // When OptionEntry5 is set to "1", the region is checked without the small-region
        // restriction.
        if (isValidRegion(region, !mAllowSmallRegions)) {
            // The region goes only to the readers present now; the readers a later initialize()
            // creates do not receive it.
            for (BaseNativeReader reader : mReaders) {
                reader.setReadRegion(region);
            }
        } else {
            rc = ReaderError.Error_Invalid_Image_Region;
        }
        return rc;
    }

    /**
     * Replaces the pooled buffer helper without taking mActionLock and without clearing the
     * buffers of the old helper.
     */
    void setBufferManager(ImageDataHelper bufferMgr) {
        mBufferMgr = bufferMgr;
    }
}
