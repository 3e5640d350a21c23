/*
 * Caches Camera2 characteristics for every camera the CameraManager lists and picks one
 * back-facing camera to use. quickCameraQuery fills the per-camera arrays once and reports whether
 * any camera has a FULL, LIMITED or LEVEL_3 hardware level. The arrays are characteristics,
 * acceptance flags, sensitivity ranges and working upper limits. fullCameraQuery stores the target
 * Surface, runs that query, then getMoreCapabilities. That step records torch, edge mode, active
 * array and output sizes, and chooses the first acceptable back camera whose stream map supports
 * the Surface. The getters and sensitivity methods then read the chosen camera's slots, and flush
 * drops the ids and characteristics so the next query reads them again.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RequiresApi(api = 21)
public class Camera2CacheInfo {

    private static final String TAG = Camera2CacheInfo.class.getName();

    /**
     * Sentinel kept in mChosenCam until examineCameraInformation chooses a camera; several getters
     * return null, false or a default while it is set.
     */
    private static final int NO_CAMERA_CHOSEN = -1;

    public static final int NUM_IMAGE_BUFFERS = 2;

    private int[] mCameraIds = null;
    /**
     * Holds the numeric id of the chosen camera, not a list position; the getters also use it
     * directly as an array index.
     */
    private int mChosenCam = NO_CAMERA_CHOSEN;
    public boolean[] mTorchSupportedFlag = null;
    /**
     * Output sizes for mImageFormat per camera, filled only for cameras at an acceptable hardware
     * level; other slots stay null.
     */
    public List<Size>[] mResolutionsSupported;
    private boolean[] mEdgeModeSupportedFlag;
    /**
     * Acceptance flag per list position; quickCameraQuery succeeds only when at least one entry is
     * true.
     */
    private boolean[] mCameraIdsFullSupportFlag;
    private Rect[] mSensorArea = null;
    private CameraCharacteristics[] mCameraCharacteristics = null;
    private int mSensorOrientation = 0;
    private Range<Integer>[] mSensorSensitivityRange = null;
    /**
     * Working upper sensitivity limit per camera: the reported upper bound, scaled by the
     * wrapper's threshold percent when that is positive, and raised later by
     * updateSensitivityUpper.
     */
    private Integer[] mSensitivityUpper = null;
    private int mCurrentCameraOrientation = 0;

    /**
     * Target handed to fullCameraQuery; a back camera is chosen only if its stream configuration
     * map supports this Surface.
     */
    private Surface mSurface;
    private int mImageFormat;

    private CameraManager mCamMgr = null;
    private Point mPreviewSize;
    /**
     * Name of a marker file in the app's files directory; only its existence matters to
     * isForcedCamera1Api.
     */
    private final String FORCECAMERA1API = "forceCamera1API";

    /**
     * ORIENTATIONS is an instance field, so every instance fills its own rotation-to-degrees table
     * here before it is used.
     */
    Camera2CacheInfo(Point previewSize, int imageFormat)
    {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);

        mPreviewSize = previewSize;
        mImageFormat = imageFormat;
    }
    /**
     * Looks up an Integer characteristic using camId as the index into mCameraCharacteristics;
     * returns defaultVal when nothing is cached or the key is absent.
     */
    private int getCharacteristic(int camId, CameraCharacteristics.Key<Integer> key, int defaultVal) {
        int retVal = defaultVal;

        if (mCameraCharacteristics != null) {
            Integer temp = mCameraCharacteristics[camId].get(key);
            if (temp != null)
                retVal = temp;
        }

        return retVal;
    }

    /**
     * True only if valueCheckFor occurs in the int array under key; a missing cache, a missing key
     * or any exception while reading yields false.
     */
    private boolean getCharacteristicFlagValueSupported(int camId, CameraCharacteristics.Key<int[]> key, int valueCheckFor) {
        boolean retVal = false;

        if (mCameraCharacteristics != null)
        {
            try {
                int[] temp = mCameraCharacteristics[camId].get(key);
                if (temp != null)
                {
                    for (Integer value : temp) {
                        if (value != null) {
                            if (value == valueCheckFor) {
                                retVal = true;
                                break;
                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Treated as not supported.
            }
        }
        return retVal;
    }

    private boolean getCharacteristic(int camId, CameraCharacteristics.Key<Boolean> key, boolean defaultVal) {
        boolean retVal = defaultVal;

        if (mCameraCharacteristics != null) {
            Boolean temp = mCameraCharacteristics[camId].get(key);
            if (temp != null)
                retVal = temp;
        }

        return retVal;
    }

    /**
     * Unlike the other lookups there is no default: a missing cache or key gives null.
     */
    @Nullable
    private Rect getCharacteristic(int camId, CameraCharacteristics.Key<Rect> key) {
        Rect retVal = null;

        if (mCameraCharacteristics != null) {
            Rect temp = mCameraCharacteristics[camId].get(key);
            if (temp != null)
                retVal = temp;
        }

        return retVal;
    }

    /**
     * Reads camera 0's sensor orientation in degrees and passes it to sensorToDeviceRotation; for
     * 90, ORIENTATIONS has no key 90 so the lookup gives 0 and the result is (90 + 0 + 360) % 360
     * = 90.
     */
    public int getCameraOrientation()
    {
        mSensorOrientation = getSensorOrientation(0);
        mCurrentCameraOrientation = sensorToDeviceRotation(mSensorOrientation);
        return mCurrentCameraOrientation;
    }

    /**
     * Returns false when the manager is missing (after reporting Error_Camera_Not_Available), when
     * CameraAccessException occurs, or when no camera is acceptable.
     */
    public boolean quickCameraQuery()
    {
        boolean cameraQueried = true;

        try {

            // The manager is fetched lazily from the application context and kept until flush.
            if (mCamMgr == null) {
                mCamMgr = (CameraManager) CameraInitProvider.getAppContext().getSystemService(Context.CAMERA_SERVICE);
            }

            if (mCamMgr != null) {

                // Only the first call after construction or flush queries the system; an empty id
                // list leaves every array null, which makes the support check below false.
                if (null == mCameraIds) {
                    String[] cameras = mCamMgr.getCameraIdList();
                    if (cameras.length != 0) {
                        this.mCameraIdsFullSupportFlag = new boolean[cameras.length];
                        mCameraCharacteristics = new CameraCharacteristics[cameras.length];
                        mCameraIds = new int[cameras.length];
                        mSensorSensitivityRange = new Range[cameras.length];
                        mSensitivityUpper = new Integer[cameras.length];
                        mSensorArea = new Rect[cameras.length];
                        mResolutionsSupported = new List[cameras.length];

                        for (int index = 0; index < cameras.length; ++index) {
                            // Camera id strings must be numeric; parseInt throws
                            // NumberFormatException otherwise, and it is not caught in this
                            // method.
                            int camId = Integer.parseInt(cameras[index]);
                            mCameraIds[index] = camId;

                            mCameraCharacteristics[index] = mCamMgr.getCameraCharacteristics(Integer.toString(camId));

                            // getCharacteristic indexes by camId; a missing hardware level
                            // defaults to LEGACY, which isLevelAcceptable rejects.
                            int camType = getCharacteristic(camId, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);

                            mCameraIdsFullSupportFlag[index] = isLevelAcceptable(camType);

                            mSensorSensitivityRange[index] = mCameraCharacteristics[index].get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                            if (null != mSensorSensitivityRange[index]) {
                                // Example: an upper bound of 3200 with a threshold of 50 percent
                                // gives 3200 * 50 / 100 = 1600 as the working limit; a zero or
                                // negative percent keeps 3200.
                                if (Camera2Wrapper.mSensitivityThresholdPercent > 0) {
                                    float fUpper = mSensorSensitivityRange[index].getUpper();
                                    fUpper = (fUpper * (float) Camera2Wrapper.mSensitivityThresholdPercent) / 100;
                                    mSensitivityUpper[index] = (int) (fUpper);
                                } else
                                    mSensitivityUpper[index] = mSensorSensitivityRange[index].getUpper();
                            }
                        }
                    }
                }

                // Recomputed from the cached flags on every call, so later calls without a flush
                // give the same answer without re-querying.
                cameraQueried = false;
                if (null != mCameraIdsFullSupportFlag) {
                    for (boolean flag : mCameraIdsFullSupportFlag) {
                        if (flag) {
                            cameraQueried = true;
                            break;
                        }
                    }
                }
            }
            else {
                Camera2Wrapper.get().onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
                cameraQueried = false;
                return cameraQueried;
            }

            // Runs whenever a manager exists, refreshing the cached orientation from camera 0 even
            // when no camera was acceptable.
            getCameraOrientation();

        } catch (CameraAccessException e) {
            cameraQueried = false;
        }
        return cameraQueried;
    }


    /**
     * Orders sizes by pixel area, e.g. 1920x1080 (2073600) ranks above 1280x960 (1228800); equal
     * areas compare as 0.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Gets the largest pixel dimensions for output raw stream on the first camera.
     * @return size of largest RAW image size for the first camera.
     */
    @NonNull
    public Size getLargestRawSize() {
        // Stays 0x0 when camera 0 has no stream configuration map or no RAW output sizes.
        Size retVal = new Size(0,0);

        // Reads camera 0 regardless of mChosenCam, and needs quickCameraQuery to have filled the
        // cache first.
        StreamConfigurationMap configurationMap = mCameraCharacteristics[0].get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] rawSizes = configurationMap != null ? configurationMap.getOutputSizes(ImageFormat.RAW_SENSOR) : null;
        if (rawSizes != null && rawSizes.length > 0) {
            List<Size> list = Arrays.asList(rawSizes);
            retVal = Collections.max(
                    list,
                    new CompareSizesByArea());
        }

        return retVal;
    }

    /**
     * Returns whether EDGE_MODE_OFF was listed for the chosen camera; false before a camera is
     * chosen or capabilities are read.
     */
    boolean isEdgeModeSupported() {
        boolean retVal = false;
        if (mChosenCam != NO_CAMERA_CHOSEN && mEdgeModeSupportedFlag != null && (mChosenCam >= 0 && mChosenCam < mEdgeModeSupportedFlag.length)) {
            retVal = mEdgeModeSupportedFlag[mChosenCam];
        }
        return retVal;
    }

    /**
     * Active pixel array of the chosen camera, or null before a choice or when the key was
     * missing.
     */
    Rect getCameraSensorArea() {
        Rect retVal = null;
        if (mChosenCam != NO_CAMERA_CHOSEN && mSensorArea != null && (mChosenCam >= 0 && mChosenCam < mSensorArea.length)) {
            retVal = mSensorArea[mChosenCam];
        }
        return retVal;
    }

    /**
     * Turns the chosen numeric id back into the string form CameraManager takes; null until a
     * camera is chosen.
     */
    String getCameraId() {
        String retVal = null;
        if (mChosenCam != NO_CAMERA_CHOSEN) {
            retVal = Integer.toString(mChosenCam);
        }
        return retVal;
    }

    /**
     * True only if a back camera supporting the surface was chosen; a failed capability read is
     * reported through onError, and the result still reflects whether a camera was chosen.
     */
    public boolean fullCameraQuery(@NonNull Surface surface) {
        boolean cameraInitialized = false;
        mSurface = surface;
        if (quickCameraQuery()) {
            try {
                CameraHelper.CameraError cameraError = getMoreCapabilities();
                if (CameraHelper.CameraError.None != cameraError) {
                    Camera2Wrapper.get().onError(null, cameraError);
                }
                cameraInitialized = mChosenCam != NO_CAMERA_CHOSEN;
            } catch (UnsupportedOperationException e) {
                // Reached when isOutputSupportedFor is unimplemented; forceCamera1API writes the
                // marker and kills the process, so this returns false only if the file cannot be
                // created.
                forceCamera1API();
            }
        }
        return cameraInitialized;
    }

    private void forceCamera1API() {
        // createNewFile leaves an existing file untouched and returns false without throwing, so
        // the restart still follows.
        File file = new File(CameraInitProvider.getAppContext().getFilesDir().getPath() + "/" + FORCECAMERA1API);
        file.setWritable(true);
        try {
            file.createNewFile();
            // Skipped on IOException, in which case the failure is logged and the caller continues
            // without restarting.
            restartApp();
        } catch (IOException exception) {
            Log.i(TAG, "Failed to create " + FORCECAMERA1API );
        }
    }

    /**
     * Starts the app's launch activity, then kills the current process, so nothing after this call
     * runs.
     */
    private void restartApp() {
        Intent mStartActivity=CameraInitProvider.getAppContext().getPackageManager().getLaunchIntentForPackage(CameraInitProvider.getAppContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CameraInitProvider.getAppContext().startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True once forceCamera1API has created the marker; no method here deletes it.
     */
    public boolean isForcedCamera1Api() {
        File file = new File(CameraInitProvider.getAppContext().getFilesDir().getPath() + "/" + FORCECAMERA1API);
        return file.exists();
    }

    /**
     * Recomputes acceptance for camId and writes it to every list position holding that id.
     */
    private void setSupport(int camId, CameraCharacteristics cameraCharacteristics) {
        int index = 0;
        int camType = getCharacteristic(camId, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        boolean accepted = isLevelAcceptable(camType);
        for (int id : mCameraIds) {
            if (id == camId) {
                mCameraIdsFullSupportFlag[index] = accepted;
            }
            ++index;
        }
    }

    /**
     * Reallocates torch and edge flags sized to the camera count, then walks the ids, indexing the
     * per-camera arrays by id. UnsupportedOperationException is rethrown for fullCameraQuery; any
     * other exception becomes Error_Camera_Access_Exception.
     */
    private CameraHelper.CameraError getMoreCapabilities()
    {
        try {
            mTorchSupportedFlag = new boolean[mCameraIds.length];
            mEdgeModeSupportedFlag = new boolean[mCameraIds.length];
            for (int camId : mCameraIds) {
                StreamConfigurationMap map = mCameraCharacteristics[camId].get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                examineCameraInformation(camId, map);
                setSupport(camId, mCameraCharacteristics[camId]);
            }
        }
        catch (Exception e)
        {
            if (e instanceof UnsupportedOperationException) throw (e);
            return CameraHelper.CameraError.Error_Camera_Access_Exception;
        }
        return CameraHelper.CameraError.None;
    }

    /**
     * Accepts FULL, LIMITED and LEVEL_3; LEGACY and any other level are rejected.
     */
    private boolean isLevelAcceptable(int camType) {
        return camType == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ||
                camType == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ||
                camType == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
    }

    /**
     * The first camera in id order that is acceptable, faces back and supports mSurface becomes
     * mChosenCam; later ones are recorded but not chosen.
     */
    private void examineCameraInformation(int camId, StreamConfigurationMap map) {
        // A missing level defaults to LIMITED here, so such a camera is examined, whereas
        // quickCameraQuery and setSupport default to LEGACY and mark it unsupported.
        Integer level = getCharacteristic(camId, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        if (isLevelAcceptable(level)) {
            String levelString = ", Level: " + Integer.toString(level) + " is supported camera";
            Log.e(TAG, "Using Camera2 API: " + camId + levelString);

            mTorchSupportedFlag[camId] = getCharacteristic(camId, CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
            mEdgeModeSupportedFlag[camId] = getCharacteristicFlagValueSupported(camId, CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, CameraCharacteristics.EDGE_MODE_OFF);
            mSensorArea[camId] = getCharacteristic(camId, CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // A null map, or a null size array for a format the camera cannot output, makes this
            // throw; getMoreCapabilities turns that into Error_Camera_Access_Exception.
            mResolutionsSupported[camId] = Arrays.asList(map.getOutputSizes(mImageFormat));

            // A missing lens-facing value counts as front, so such a camera is never chosen.
            Integer lensFacing = getCharacteristic(camId, CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
            if ((mChosenCam == NO_CAMERA_CHOSEN) && (lensFacing == CameraMetadata.LENS_FACING_BACK)) {
                try {
                    if (map.isOutputSupportedFor(mSurface)) {
                        mChosenCam = camId;
                    }
                } catch (UnsupportedOperationException e) {
                    Log.i(TAG, "Device does not implement isOutputSupportedFor()");
                    // Propagates through getMoreCapabilities to fullCameraQuery, which starts the
                    // marker-file restart.
                    throw (e);
                }
            }
        } else {
            String levelString = ", Level: " + Integer.toString(level) + " is NOT supported camera";
            Log.i(TAG, "Using Camera2 API: " + camId + levelString);
        }
    }


    /**
     * Maps Surface.ROTATION_* constants to degrees; SparseIntArray returns 0 for any other key.
     */
    private final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Returns the capture rotation of the first camera for the given rotation.
     * Front facing cameras use the mirrored rotation.
     */
    public int sensorToDeviceRotation(int rotation)
    {
        // Example: sensor orientation 90 with ROTATION_90 on a back camera gives (90 + 90 + 360) %
        // 360 = 180; a front camera negates the rotation, giving 0. Without cached characteristics
        // the rotation argument is not mapped, only normalised.
        int offset = 0;
        if (mCameraCharacteristics != null && mCameraCharacteristics[0] != null) {
            Integer sensorOrientation = mCameraCharacteristics[0].get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (sensorOrientation != null) {
                offset = sensorOrientation;
            }
            rotation = ORIENTATIONS.get(rotation);
            Integer lensFacing = mCameraCharacteristics[0].get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null) {
                if (lensFacing == CameraMetadata.LENS_FACING_FRONT) //front camera inverted
                    rotation = -rotation;
            }
        }

        return (offset + rotation + 360) % 360;
    }


    /**
     * Example: ROTATION_90 gives 90 for a front camera and (360 - 90) % 360 = 270 otherwise.
     * Returns 0 without a window manager or lens-facing value; mCameraCharacteristics must already
     * be filled.
     */
    public int getAdjustedRotation() {
        WindowManager windowManager = (WindowManager) CameraInitProvider.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int adjustedRotation = 0;
        if (windowManager != null)
        {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            Integer lensFacing = mCameraCharacteristics[0].get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null) {
                if (lensFacing == CameraMetadata.LENS_FACING_FRONT)
                {
                    adjustedRotation =  (360 + ORIENTATIONS.get(rotation)) % 360;
                }
                else {
                    adjustedRotation =  (360 - ORIENTATIONS.get(rotation)) % 360;
                }
            }
        }
        return adjustedRotation;
    }

    private int getSensorOrientation(int camId) {
        return getCharacteristic(camId, CameraCharacteristics.SENSOR_ORIENTATION, 0);
    }

    /**
     * mSensorArea, mEdgeModeSupportedFlag and mResolutionsSupported are not cleared; the next
     * queries reallocate them.
     */
    public void flush() {
        mCameraIds = null;
        mChosenCam = NO_CAMERA_CHOSEN;
        mTorchSupportedFlag = null;
        mCamMgr = null;
        mCameraIdsFullSupportFlag = null;
        mCameraCharacteristics = null;
        mSensorOrientation = 0;
        mSensorSensitivityRange = null;
        mSensitivityUpper = null;
        mCurrentCameraOrientation = 0;
    }

    /**
     * Unscaled upper bound of the chosen camera's range, 0 when missing; mChosenCam is used as an
     * index without checking it.
     */
    public Integer getSensitivityMax()
    {
        int maxSensitivity = 0;
        if ((null != mSensorSensitivityRange) && mSensorSensitivityRange[mChosenCam] != null)
            maxSensitivity = mSensorSensitivityRange[mChosenCam].getUpper();
        return maxSensitivity;
    }

    public void updateSensitivityUpper(int captureValue) {
        // Example: a limit of 1600 and a capture of 1900 give 1600 + 200 = 1800 < 1900, so the
        // limit becomes 1900; 1750 leaves it at 1600.
        int threshold = 200;
        if ((mSensitivityUpper != null) && (mSensitivityUpper[mChosenCam] != null)) {
            // Raise the upper limit only when the capture value exceeds it by more than the threshold.
            if ((mSensitivityUpper[mChosenCam] + threshold) < captureValue) {
                mSensitivityUpper[mChosenCam] = captureValue;
            }

        }
    }

    /**
     * Returns the working limit maintained by quickCameraQuery and updateSensitivityUpper, or 0
     * when none is recorded; mChosenCam must be a valid index.
     */
    public int getTrueUpperLimit()
    {
        int result = 0;
        if (mSensitivityUpper != null && mSensitivityUpper[mChosenCam] != null && null != mSensitivityUpper[mChosenCam])
            result = mSensitivityUpper[mChosenCam];

        return result;
    }

    // Decides whether a frame captured at the given sensitivity should be processed.
    public boolean shouldProcess(int captureValue) {
        boolean retVal = true;
        // With no positive threshold percent every frame is processed.
        if (Camera2Wrapper.mSensitivityThresholdPercent > 0)
        {
            if (mSensitivityUpper != null ) {
                if ((mChosenCam != NO_CAMERA_CHOSEN) && (mSensitivityUpper[mChosenCam] != null)) {
                    // Frames at or above the limit are skipped: with 1600, a capture of 1600 is
                    // rejected and 1599 accepted.
                    if (!(captureValue < mSensitivityUpper[mChosenCam])) {
                        retVal = false;
                    }
                } else {
                    // Without a chosen camera or recorded limit the frame is still processed.
                    Log.i(TAG, "shouldProcess called while camera not chosen.");
                }
            } else {
                // No limits cached yet, so the frame is skipped.
                retVal = false;
            }
        }
        return retVal;
    }
}
