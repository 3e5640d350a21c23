/*
 * Runs a native image-mark detector over camera frames and turns its JSON output into read
 * results. The constructor reads the reader options, loads the native library and calls
 * initialize, which formats a configuration string and stores the native handle in mInstance.
 * uninitialize releases that handle and clears it. For each frame, processImageInternal picks the
 * raw, packed or planar native read by format and times the call. parseResult then fills the
 * shared mMetadata and adds one snapshot ReadResult per hit. processImageInternal returns that
 * single result, or merges several into one. Once a sensor-raw frame is read, all later frames of
 * other formats are skipped.
 */
package com.talbemex.dms.internal.readers.imagereader;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Rational;

import androidx.annotation.NonNull;

import com.talbemex.dms.R;
import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.helpers.camerahelper.ImagePlane;
import com.talbemex.dms.internal.readers.BaseNativeReader;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.internal.scheduler.TimeEntry;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.ReaderOptionsExtended;
import com.talbemex.dms.readers.image.CaptureFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state and helpers from BaseNativeReader: mInstance, mMetadata, mPerformanceTracker,
 * the no-argument shouldProcessFrame(), isValidPoints and helperFormatToCore.
 */
public class ReaderTalbemex extends BaseNativeReader {
    private static final String TAG = "ReaderTalbemex";

    /**
     * Used only as the suffix of a second Decode_ key, which gets the same payload string as the
     * Decoder_Name key.
     */
    private static final String SmartLabel_Name = "SmartLabel";
    /**
     * Passed to the base constructor as the reader name, and used as the prefix or suffix of most
     * metadata keys written here.
     */
    private static final String Decoder_Name = "ImageTalbemex";

    /**
     * The eleven placeholders are filled by position in initialize, so the argument order there
     * must match this order. A %d given a String throws, and initialize turns that into a
     * ReaderException. Entries are separated by CRLF. A null user or password is written as the
     * text null.
     */
    private static final String Option_Template =
            "enableDistanceRead=\"%s\"\r\n" +
            "sparkles=\"%s\"\r\n" +
            "readScale=\"%s\"\r\n" +
            "keyUser=\"%s\"\r\n" +
            "keyPass=\"%s\"\r\n" +
            "rawReadSize=\"%d\"\r\n" +
            "randomBlockCount=\"%d\"\r\n" +
            "sparklesScale=\"%d\"\r\n" +
            "sparklesOverlap=\"%d\"\r\n" +
            "outputPath=\"%s\"\r\n" +
            "sparklesDualScale=\"%s\"\r\n";

    /**
     * The ordinal is handed to nativeInitialize (Off=0, Medium=1, High=2), so reordering the
     * constants changes what the native side receives.
     */
    private enum WatermarkDlsType {
        Off,
        Medium,
        High,
    }

    // corner directions of the mark block, relative to its location
    private final static List<Point> Point_Factors = Arrays.asList(
            new Point(-1, -1),
            new Point(1, -1),
            new Point(1, 1),
            new Point(-1, 1));

    /**
     * Stays Medium unless OptionEntry8 picks another value. The constructor forces it to Off when
     * sparkles are enabled.
     */
    private WatermarkDlsType mDlsType = WatermarkDlsType.Medium;
    /**
     * True only when the Image_Talbemex bit was in the requested mask. While false, parseResult
     * drops every non-zero hit.
     */
    private boolean mReadWM;
    /**
     * Cleared at the start of each processImageInternal call and filled by parseResult, so it only
     * ever holds the current frame's results.
     */
    private List<ReadResult> mOperationResults = new ArrayList<>();
    /**
     * Duration of the last native read call, as returned by the performance tracker. parseResult
     * logs it when extended logging is on.
     */
    private long mExecutionTime;
    private byte[] mKeyBlob;
    private String mKeyUser;
    private String mKeyPassword;
    /**
     * Set once the first SENSOR_RAW frame is read, and never cleared in this class. From then on,
     * frames of any other format are skipped.
     */
    private boolean mProcessRawOnly = false;
    /**
     * Starts as YUV420, so a first YUV420 frame counts as a matching format and goes through the
     * base throttle.
     */
    private HelperCaptureFormat mLastFrameFormat = HelperCaptureFormat.YUV420;

    /**
     * Defaults to true and is only overridden when ExtendedReadRange is present.
     */
    private boolean mDistanceReading = true;
    private boolean mUseSparkles;
    private boolean mAlwaysOutputBlocks;
    private int mReadScale;
    private int mRawReadBlockSize;
    private boolean mUseRandomBlocks;
    private int mSparklesScale;
    private int mSparklesOverlap;
    private boolean mSparklesDualScale;
    /**
     * Taken from the JSON "elapsed" field. It is reset to 0 before each parse, so a failed parse
     * never leaves the previous frame's value.
     */
    private float mCumulativeElapsedTime;
    /**
     * Recorded per processed frame so that parseResult can check mark corners against the frame
     * size.
     */
    private int mFrameWidth;
    private int mFrameHeight;

    /**
     * Serves both as the supported list given to the base class and as the set that
     * moduleShouldLoad tests.
     */
    private static final BaseReader.ImageSymbology[] mModuleSymbologies = {
        BaseReader.ImageSymbology.Image_Talbemex,
        BaseReader.ImageSymbology.Image_SmartLabel,
    };

    ///////////////////////////////////
    /////// Native Interface //////////
    ///////////////////////////////////

    private native String nativeGetVersion();

    /**
     * Returns the native handle; 0 means creation failed, and initialize raises a ReaderException
     * for it.
     */
    private native long nativeInitialize(int symbologies, int dlsType, String options, byte[] keyBlob);

    private native void nativeUninitialize(long instance);

    private native boolean nativeSetImageRegion(long instance, float left, float top, float right, float bottom);

    private native String nativeGetImageRegion(long instance);

    /**
     * Packed read: the whole image sits in one buffer with one row stride.
     */
    private native String nativeReadImage(long instance, int format, ByteBuffer imageData, int width, int height, int rowBytes, int frameNumber);

    /**
     * Planar read: three plane buffers, each with its own row and pixel stride.
     */
    private native String nativeReadImagePlanar(long instance, int format, ByteBuffer imageData0, ByteBuffer imageData1, ByteBuffer imageData2,
                                                int width, int height, int rowStride0, int pixelStride0, int rowStride1, int pixelStride1,
                                                int rowStride2, int pixelStride2, int frameNumber);

    /**
     * Sensor-raw read. colorTransform holds 9 values and channelGains holds 4, and either may be
     * null when the device gave no color metadata.
     */
    private native String nativeReadImageRaw(long instance, ByteBuffer imageData, int width, int height,
                                             int rowBytes, int frameNumber, float[] colorTransform, float[] channelGains);

    // constructor
    public ReaderTalbemex(int symbologies, ReaderOptions readerOptions, CaptureFormat captureFormat, boolean asyncReader)
            throws UnsatisfiedLinkError, SecurityException, ReaderException {
        // The base class must be built first, because the lines after it overwrite
        // mSupportedSymbologies and trim the active mask against it.
        super(ReaderTalbemex.Decoder_Name, Scheduler.ReaderType.Talbemex, symbologies, readerOptions, captureFormat,
                Scheduler.ReaderPriority.Medium, asyncReader);

        mSupportedSymbologies = mModuleSymbologies;
        trimActiveSymbologiesBasedOnSupported();
        mReadWM = BaseReader.ImageSymbology.Image_Talbemex.withinMask(symbologies);

        // Only these three values are accepted. Any other non-null value throws, so a typo fails
        // construction instead of silently keeping Medium.
        if (readerOptions != null && readerOptions.getValue("OptionEntry8") != null) {
            switch (readerOptions.getValue("OptionEntry8")) {
                case "OptionValue1":
                    mDlsType = WatermarkDlsType.Off;
                    break;
                case "OptionValue2":
                    mDlsType = WatermarkDlsType.Medium;
                    break;
                case "OptionValue3":
                    mDlsType = WatermarkDlsType.High;
                    break;
                default:
                    throw new ReaderException(R.string.error_dms_reader_invalid_parameter);
            }
        }

        //Retrieve the key values
        if (readerOptions instanceof ReaderOptionsExtended) {
            // Key material is read only from extended options. With plain options, the blob, user
            // and password stay null and are passed to native as null, or written as the text
            // null.
            mKeyBlob = ((ReaderOptionsExtended) readerOptions).getValueBytes("OptionEntryKB");// get a raw key blob
            mKeyUser = readerOptions.getValue("OptionEntryUN");
            mKeyPassword = readerOptions.getValue("OptionEntryPS");
        }

        // Present but not "1" gives false. When absent, the default true is kept.
        if (ReaderOptions.isOptionPresent(readerOptions, "ExtendedReadRange")) {
            mDistanceReading = ReaderOptions.isOptionSet(readerOptions, "ExtendedReadRange", "1");
        }

        mUseSparkles = ReaderOptions.isOptionSet(readerOptions, "OptionEntry11", "1");
        mAlwaysOutputBlocks = ReaderOptions.isOptionSet(readerOptions, "OptionEntry13", "1");
        // Defaults are readScale 0, raw block size 128, sparkles scale 2 and sparkles overlap 2.
        mReadScale = ReaderOptions.getIntegerValue(readerOptions, "OptionEntry14", 0);
        mRawReadBlockSize = ReaderOptions.getIntegerValue(readerOptions, "OptionEntry15", 128);
        mSparklesScale = ReaderOptions.getIntegerValue(readerOptions, "OptionEntry16", 2);
        mSparklesOverlap = ReaderOptions.getIntegerValue(readerOptions, "OptionEntry17", 2);
        mSparklesDualScale = ReaderOptions.isOptionSet(readerOptions, "OptionEntry18", "1");
        // Random blocks stay enabled unless the option is explicitly "0", so an absent option
        // means on.
        mUseRandomBlocks = !ReaderOptions.isOptionSet(readerOptions, "OptionEntry19", "0");

        // Sparkles mode excludes the DLS setting and distance reading, and dual scale is only kept
        // when sparkles are on.
        if (mUseSparkles) {
            mDlsType = WatermarkDlsType.Off;
            mDistanceReading = false;
        } else {
            mSparklesDualScale = false;
        }

        // The library must be loaded before initialize, which calls nativeInitialize; otherwise an
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("ImageWatermark");
        // Passes a 16 ms read duration to the base initialize.
        initialize(16);
    }

    @Override
    public void initialize(long readDurationMs) throws ReaderException {
        try {
            // The base class is initialized before the native instance is created.
            super.initialize(readDurationMs);
            boolean distanceRead = mDistanceReading;

            if (mUseSparkles) {
                distanceRead = false;
            }

            // With default options and no sparkles, this yields enableDistanceRead "true",
            // sparkles "false", readScale "0", rawReadSize "128", randomBlockCount "1",
            // sparklesScale "2", sparklesOverlap "2" and sparklesDualScale "false". readScale is
            // pre-converted to a string, while the other integers go through %d. outputPath is the
            // public Pictures directory.
            String configString = String.format(Locale.US, Option_Template, Boolean.toString(distanceRead), Boolean.toString(mUseSparkles),
                    Integer.toString(mReadScale), mKeyUser, mKeyPassword, mRawReadBlockSize, mUseRandomBlocks ? 1 : 0,
                    mSparklesScale,
                    mSparklesOverlap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                    Boolean.toString(mSparklesDualScale));

            // the password is masked in the log
            Log.d(TAG, "options string:\r\n\r\n" + configString.replace("keyPass=\"" + mKeyPassword + "\"", "keyPass=\"****\"") + "\r\n\r\n");
            mInstance = nativeInitialize(mSymbologies, mDlsType.ordinal(), configString, mKeyBlob);
            Log.d(TAG, "mInstance=" + Long.toString(mInstance));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (mInstance == 0) {
            throw new ReaderException(R.string.error_dms_reader_internal);
        }
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
        // The base class is shut down first, then the native instance is released. The handle is
        // then zeroed so it is not reused.
        nativeUninitialize(mInstance);
        mInstance = 0;
    }

    @Override
    public void setReadRegion(RectF readRegion) {
        super.setReadRegion(readRegion);

        // readRegion must be non-null, since its fields are read here. Its edges are passed to
        // native unchanged, and the native boolean result is ignored.
        nativeSetImageRegion(mInstance, readRegion.left, readRegion.top, readRegion.right, readRegion.bottom);
    }

    /**
     * Static, so it can be checked before constructing the reader. It returns true when the mask
     * contains either module symbology, for example only Image_SmartLabel.
     */
    public static boolean moduleShouldLoad(int symbologies) {
        boolean shouldLoad = false;

        for (BaseReader.ImageSymbology symbology : mModuleSymbologies) {
            if (symbology.withinMask(symbologies)) {
                shouldLoad = true;
                break;
            }
        }

        return shouldLoad;
    }

    /**
     * Three cases. In raw-only mode, a non-raw frame is rejected without asking the base throttle.
     * Outside raw-only mode, a format change is processed at once; for example, YUV420 followed by
     * YUV420P runs immediately. Otherwise, with the format unchanged, the base
     * shouldProcessFrame() decides.
     */
    private boolean shouldProcessFrame(ImageData imageData) {
        boolean processFrame = true;
        boolean frameTypesMatch = true;

        if (mProcessRawOnly) { //once we saw a sensor raw, we stop looking for other formats

            if (imageData.mImageFormat != HelperCaptureFormat.SENSOR_RAW) {
                frameTypesMatch = false;
                processFrame = false;
            }
        } else if (imageData.mImageFormat != mLastFrameFormat) { //a format change on non-sensor raw images processes the frame right away
            frameTypesMatch = false;
        }

        if (frameTypesMatch) { // when frame types match the frame gets processed according to read loop execution rules
            processFrame = shouldProcessFrame();
        }

        // The last format is updated on every call, including rejected frames, so only the first
        // frame after a change bypasses the throttle.
        mLastFrameFormat = imageData.mImageFormat;
        return processFrame;
    }

    @Override
    protected ReadResult processImageInternal(ImageData imageData, int frameNumber, boolean isBitmap) {
        mOperationResults.clear();
        String result = null;
        ReadResult readResult = null;
        TimeEntry timeEntry;
        int markCount = 0;
        boolean processFrame;

        try {
            // Metadata is cleared before every frame, so keys from the previous frame are not
            // copied into this frame's results.
            mMetadata.clear(false);
            processFrame = shouldProcessFrame(imageData);

            // Bitmaps are read even when the throttle would skip the frame.
            if (processFrame || isBitmap) {
                timeEntry = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Reading, mDefaultReadDuration);
                mFrameProcessed = true;
                mMetadata.setValue(DataDictionary.FrameNumber, frameNumber);
                mFrameWidth = imageData.mWidth;
                mFrameHeight = imageData.mHeight;

                if (imageData.mImageFormat == HelperCaptureFormat.SENSOR_RAW) {
                    // Latches raw-only mode from the first raw frame onward.
                    mProcessRawOnly = true;
                    float[] matrix = null;
                    float[] gains = null;

                    // Color correction keys need API 21. On older devices, both arrays are passed
                    // to native as null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Capture metadata wins when present. The stored arrays are only used
                        // without it, and only when both exist.
                        if (imageData.mCaptureMeta != null) {
                            ColorSpaceTransform transform = imageData.mCaptureMeta.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);

                            if (transform != null) {
                                // The transform is a 3x3 matrix, copied in row-major order, so
                                // nine Rationals become nine floats.
                                Rational[] rationals = new Rational[9];
                                matrix = new float[9]; // convert to float array for marshalling
                                transform.copyElements(rationals, 0);

                                for (int i = 0; i < rationals.length; ++i) {
                                    matrix[i] = rationals[i].floatValue();
                                }
                            }

                            RggbChannelVector vector = imageData.mCaptureMeta.get(CaptureResult.COLOR_CORRECTION_GAINS);

                            if (vector != null) {
                                gains = new float[4];
                                // Writes the four gains in R, G-even, G-odd, B order.
                                vector.copyTo(gains, 0);
                            }
                        } else if (imageData.mGains != null && imageData.mTransform != null) {
                            matrix = imageData.mTransform;
                            gains = imageData.mGains;
                        }
                    }

                    try {
                        // Only plane 0 is given to the raw reader, with the frame-level row
                        // stride.
                        ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;
                        result = nativeReadImageRaw(mInstance, planes[0].mPlane, imageData.mWidth, imageData.mHeight, imageData.mRowBytes, frameNumber, matrix, gains);
                    } catch (IllegalStateException e) {// frame has been closed from under us
                        // explicitly ignore
                        Log.d(TAG, "Image dropped due to hardware closing it unexpectedly");
                    }
                } else if (!mProcessRawOnly && imageData.mImageData instanceof ImagePlane[]) {
                    ImagePlane[] planes = (ImagePlane[]) imageData.mImageData;

                    // Only YUV420P uses the three-plane call; every other format passes plane 0 to
                    // the packed call.
                    if (imageData.mImageFormat != HelperCaptureFormat.YUV420P) { // check whether the image is packed or planar
                        result = nativeReadImage(mInstance, helperFormatToCore(imageData.mImageFormat), planes[0].mPlane, imageData.mWidth, imageData.mHeight, imageData.mRowBytes, frameNumber);
                    } else {
                        result = nativeReadImagePlanar(mInstance, helperFormatToCore(imageData.mImageFormat), planes[0].mPlane, planes[1].mPlane, planes[2].mPlane,
                                imageData.mWidth, imageData.mHeight, planes[0].mRowStride, planes[0].mPixelStride, planes[1].mRowStride,
                                planes[1].mPixelStride, planes[2].mRowStride, planes[2].mPixelStride, frameNumber);
                    }
                }

                // The reading time covers only the native call. Parsing and merging are timed
                // separately as Buffering.
                mExecutionTime = mPerformanceTracker.endOperation(timeEntry);

                if (mEnableExtendedDataLogging) {
                    mMetadata.setValue("Elapsed_".concat(Decoder_Name), mExecutionTime);
                }

                timeEntry = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Buffering, 0);
                // A JSON failure returns false and leaves readResult null. A null result parses as
                // success with no results, which also returns null.
                if (parseResult(result)) {

                    if (mEnableExtendedDataLogging) {
                        mMetadata.setValue(Decoder_Name.concat("_CumulativeReadTime"), mCumulativeElapsedTime);
                    }

                    int resultsSize = mOperationResults.size();

                    if (resultsSize == 1) {// single result from single reader
                        readResult = mOperationResults.get(0);
                        markCount = getMetadataInt(readResult.getMetadata(), "ImageTalbemex_NumMarks", 0);
                    } else if (resultsSize > 1) {// multiple results, collate them to one result

                        ReadResult chromaResult = null;
                        ReadResult lumaResult = null;
                        StringBuilder sb = new StringBuilder();

                        for (ReadResult dmsReadResult : mOperationResults) {
                            sb.append(getMetadataString(dmsReadResult.getMetadata(), "ImageTalbemex_MarkLocationArray", ""));
                            markCount += getMetadataInt(dmsReadResult.getMetadata(), "ImageTalbemex_NumMarks", 0);
                            String readerName = getMetadataString(dmsReadResult.getMetadata(), "Reader", "");

                            if (readerName.equals("Chroma")) {
                                chromaResult = dmsReadResult;
                            } else if (readerName.equals("Luma")) {
                                lumaResult = dmsReadResult;
                            }
                        }

                        // always prefer Chroma over Luma if possible
                        readResult = (chromaResult != null) ? chromaResult : lumaResult;

                        // The merged values overwrite the chosen result's own count and array, and
                        // only when at least one mark was counted.
                        if (readResult != null && markCount != 0) {
                            readResult.getMetadata().setValue("ImageTalbemex_MarkLocationArray", sb.toString());
                            readResult.getMetadata().setValue("ImageTalbemex_NumMarks", markCount);
                        }
                    }

                }

                // markCount stays 0 unless the results carry ImageTalbemex_NumMarks, which
                // parseResult only writes in sparkles mode.
                if (mUseSparkles) {
                    Log.i(TAG, "Sparkles mark count: " + markCount);
                }

                // Skipped when an exception is thrown above, leaving the Buffering entry open.
                mPerformanceTracker.endOperation(timeEntry);
            }
        } catch (Exception e) { //any internal failure needs to gracefully fail.
            // Whatever readResult held when the exception occurred is returned, often null.
            Log.e(TAG, e.getMessage());
        }

        return readResult;
    }

    @NonNull
    private String getMetadataString(@NonNull DataDictionary dict, String valueName, String defaultValue) {
        // The cast throws ClassCastException if the stored value is not a String.
        // processImageInternal's catch handles that.
        String value = (String) dict.getValue(valueName);
        return value != null ? value : defaultValue;
    }

    private int getMetadataInt(@NonNull DataDictionary dict, String valueName, int defaultValue) {
        // The cast fails for non-Integer values, such as a Long, with the same handling as above.
        Integer value = (Integer) dict.getValue(valueName);
        return value != null ? value : defaultValue;
    }


    /**
     * Expects an object with a numeric "elapsed" and a "results" array. Any missing key throws
     * JSONException and returns false. Results added before the bad entry stay in
     * mOperationResults.
     */
    private boolean parseResult(String jsonResult) {
        boolean success = true;

        if(mEnableExtendedDataLogging) {
            mMetadata.setValue("LogoExecutionTime", Long.toString(mExecutionTime));
        }

        if (jsonResult != null) {
            try {
                mCumulativeElapsedTime = 0f;
                JSONObject obj = new JSONObject(jsonResult);
                mCumulativeElapsedTime = (float) obj.getDouble("elapsed");
                JSONArray explodedResults = obj.getJSONArray("results");

                for (int i = 0; i < explodedResults.length(); ++i) {
                    JSONObject payloadResult = explodedResults.getJSONObject(i);

                    // Only the zero check is used: 0 means no hit, and any other value is treated
                    // as a hit.
                    int result = payloadResult.getInt("eCoreReadResult");
                    int pixelFormat = payloadResult.getInt("eformat");

                    // Watermark hits are dropped when Image_Talbemex was not requested. Only the
                    // remaining results are built.
                    if (result != 0 && !mReadWM) {//CPM
                        result = 0; // discard mark, since not reading WM.
                        Log.d(TAG, "CPM: Found watermark without icon, discarding");
                    }

                    if (result != 0) {
                        String payloadPath = payloadResult.getString("strPayloadPath");
                        boolean isPrivate = payloadResult.getBoolean("PayloadIsPrivate");
                        RawPayload rawPayload = new RawPayload(payloadPath, isPrivate);

                        double fineScale = payloadResult.getDouble("meta_fineScale");
                        double rotationDegrees = payloadResult.getDouble("meta_rotationDegrees");
                        int coarseScale = payloadResult.getInt("meta_coarseScale");
                        int centerX = payloadResult.getInt("meta_centerX");
                        int centerY = payloadResult.getInt("meta_centerY");
                        int fineLocationX = payloadResult.getInt("meta_fineLocationX");
                        int fineLocationY = payloadResult.getInt("meta_fineLocationY");

                        // mMetadata is shared across every entry of this frame. Keys an entry does
                        // not overwrite, such as BarcodeLocation when its corners fail validation,
                        // keep the earlier entry's value in the copy.
                        mMetadata.setValue("Reader", payloadResult.getString("eCategory"));
                        mMetadata.setValue("Decode_".concat(Decoder_Name), rawPayload.getPayloadString());
                        mMetadata.setValue("Decode_".concat(SmartLabel_Name), rawPayload.getPayloadString());
                        mMetadata.setValue("ImageTalbemexFrameNumber", payloadResult.getInt("nFrameIndex"));
                        mMetadata.setValue(Decoder_Name + "_Scale", fineScale);
                        mMetadata.setValue(Decoder_Name + "_Rotation", rotationDegrees);
                        mMetadata.setValue(Decoder_Name + "_DESVersion", payloadResult.getString("DES"));

                        // The fine location is used as the square's centre. centerX and centerY
                        // are only logged.
                        List<Point> markLocations = calculateLocation(coarseScale, fineScale, fineLocationX, fineLocationY, rotationDegrees);

                        // Corners are stored only when isValidPoints accepts them for the current
                        // frame size.
                        if (markLocations != null && isValidPoints(mFrameWidth, mFrameHeight, markLocations)) {
                            mMetadata.setValue(DataDictionary.BarcodeLocation, markLocations);
                        }

                        if (mEnableExtendedDataLogging) {
                            mMetadata.setValue(Decoder_Name + "_PixelFormat", pixelFormat);
                            mMetadata.setValue(Decoder_Name + "_PayloadId", payloadResult.getInt("meta_payloadId"));
                            mMetadata.setValue(Decoder_Name + "_SignalStrength", payloadResult.getInt("meta_relativeSignalStrength"));
                            mMetadata.setValue(Decoder_Name + "_MessageCorrelation", payloadResult.getInt("meta_messageCorrelation"));
                            mMetadata.setValue(Decoder_Name + "_TimeToReadMicroseconds", payloadResult.getInt("meta_timeToReadMicroseconds"));
                            mMetadata.setValue(Decoder_Name + "_CenterX", centerX);
                            mMetadata.setValue(Decoder_Name + "_CenterY", centerY);
                            mMetadata.setValue(Decoder_Name + "_FineScale", fineScale);
                            mMetadata.setValue(Decoder_Name + "_CoarseScale", coarseScale);
                            mMetadata.setValue(Decoder_Name + "_FineLocationX", fineLocationX);
                            mMetadata.setValue(Decoder_Name + "_FineLocationY", fineLocationY);
                        }

                        if (mUseSparkles) {
                            mMetadata.setValue("ImageTalbemex_MarkLocationArray", payloadResult.getString("mark_location_array"));
                            mMetadata.setValue("ImageTalbemex_NumMarks", payloadResult.getInt("num_marks"));
                        }

                        // The copy snapshots the metadata, so later entries' overwrites do not
                        // change this result.
                        mOperationResults.add(new ReadResult(rawPayload, mMetadata.copy(), true));
                    }
                }
            } catch (JSONException e) {
                success = false;
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "Invalid JSON data returned from the image native detector");
            }
        }

        // Runs even after a null or failed parse. The value goes only into mMetadata, not into
        // results already copied above.
        if (mAlwaysOutputBlocks) {
            String blockLocations = nativeGetImageRegion(mInstance);

            if (blockLocations != null) {
                mMetadata.setValue("ImageTalbemex_BlockLocations", blockLocations);
            }
        }

        return success;
    }

    /**
     * Rotates the offset (x, y) about the origin, adds the centre, and truncates toward zero.
     * Example: offset (10, 0) at 90 degrees around (100, 100) gives (100, 110).
     */
    private Point createRotatedPoint(int centerX, int centerY, int x, int y, double angleDegrees) {
        double angleRad = Math.toRadians(angleDegrees);
        float xComponent = (float) ((double) x * Math.cos(angleRad) - (double) y * Math.sin(angleRad));
        float yComponent = (float) ((double) x * Math.sin(angleRad) + (double) y * Math.cos(angleRad));
        return new Point((int) ((float) centerX + xComponent), (int) ((float) centerY + yComponent));
    }

    /**
     * Half the side is 64 × coarse × fine, truncated. For example, coarse 2 and fine 1.5 give 192,
     * so the four corners sit 192 pixels along each axis from the centre before rotation, in
     * Point_Factors order.
     */
    private List<Point> calculateLocation(int coarse, double fine, int centerX, int centerY, double angleDegrees) {
        List<Point> pointList = new ArrayList<>();
        int size = (int) ((128.0f * (float)coarse / 2.0f) * (float)fine);

        for (Point factor : Point_Factors) {
            pointList.add(createRotatedPoint(centerX, centerY, factor.x * size, factor.y * size, angleDegrees));
        }

        return pointList;
    }
}
