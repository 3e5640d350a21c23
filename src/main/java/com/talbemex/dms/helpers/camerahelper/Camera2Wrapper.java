/*
 * Drives the Android Camera2 API through a single shared wrapper instance. startPreview queries
 * the cached camera info, asks the adaptive helper for a resolution and a settings string, and
 * builds a YUV ImageReader plus an optional RAW one. It then connects a media scanner, and the
 * scanner's connected callback opens the camera on a dedicated handler thread. The device callback
 * creates a capture session over the preview and reader surfaces; once the session is configured,
 * listeners are notified and a repeating preview request starts. Each completed capture records
 * sensitivity and metadata, updates the focus state and applies at most one queued CameraOp, while
 * the reader callbacks pass frames to the registered receivers or drop them. Errors from any stage
 * go through onError to the helper and usually close the device, and onClosed then resets the
 * device and session fields.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.talbemex.dms.helpers.camerahelper.blacklist.Camera2Blacklist;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Camera2Wrapper controls acquisition of images from the CameraManager using an agreed API.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Wrapper extends CameraWrapperBase {

    /**
     * Every preview frame is requested in this format, and startPreview also records it as the
     * preview format.
     */
    private static final int IMAGE_FORMAT_YVU = ImageFormat.YUV_420_888;
    /**
     * Format of the optional second reader, used only when the settings string asks for raw and
     * the sensor reports a nonzero largest raw size.
     */
    private static final int IMAGE_FORMAT_RAW = ImageFormat.RAW_SENSOR;
    /**
     * Cached camera characteristics shared by every instance, built once at class load with the
     * preview size held at that moment. It supplies orientation, camera id, torch support, raw
     * size and the sensitivity test that decides whether a frame is processed.
     */
    private static final Camera2CacheInfo mCameraInfo = new Camera2CacheInfo(mPreviewSize, IMAGE_FORMAT_YVU);
    private static final boolean mLogFocusMessages = false;
    /**
     * Defaults to 70 and is overwritten by a sensitivityThreshold entry in the helper's settings
     * string; being public and static, one value is shared by all callers.
     */
    public static int mSensitivityThresholdPercent = 70;
    private static final String TAG = Camera2Wrapper.class.getName();
    /**
     * Created lazily by openCamera and torn down by close. Its handler runs the device, session
     * and capture callbacks.
     */
    private HandlerThread mCamThread = null;
    private Handler mCamHandler = null;
    /**
     * Set when the device opens and cleared in onClosed; this field and mCaptureSession being
     * non-null together is what isPreviewing reports as previewing.
     */
    private CameraDevice mCamera = null;
    private CameraCaptureSession mCaptureSession = null;
    /**
     * Builder of the current repeating request. configurePreviewRequest replaces it, and the
     * capture callback writes each queued CameraOp into it, so those edits accumulate until the
     * next rebuild.
     */
    private CaptureRequest.Builder mBuilder;
    private MediaScannerConnection mMediaConn;
    private boolean mTorchEnabled = false;
    private Surface mSurface;
    /**
     * Surface of the YUV reader, passed to fullCameraQuery in connectToCamera when raw capture is
     * off.
     */
    private static Surface mImageSurface;
    private ImageReader mImageReader;
    /**
     * Raw AF state of the last capture result that carried one, or -1 before any has arrived.
     */
    private int mLastFocusState = -1;
    /**
     * Chooses between high-quality and disabled noise reduction in the preview request; rebuilding
     * the YUV reader resets it to off.
     */
    private boolean mNoiseReduction;
    private int mMaxImageBuffers = 2;
    /**
     * Direct buffer handed out by getConversionBuffer; it is replaced only by a larger one, so it
     * never shrinks.
     */
    private ByteBuffer mImageBufferPackedBB = null;
    private ImageReader mImageReaderRaw = null;
    private static Surface mImageSurfaceRaw;
    /**
     * Starts at 0, can be seeded from the sensitivityThreshold setting, then tracks
     * SENSOR_SENSITIVITY of the latest completed capture. The reader callbacks test this value, so
     * each frame is judged by the capture before it.
     */
    private Integer mSensitivity = 0;
    /**
     * Set from the imageFormat setting, and cleared in startPreview when the sensor reports no raw
     * size.
     */
    private boolean mUseRawFormat = false;
    /**
     * Set only for an advanced helper that is not using raw; it labels delivered YUV frames
     * YUV420P instead of YUV420.
     */
    private boolean mUsePlanarFormat = false;
    /**
     * Result of the most recent completed capture, handed to the receivers together with each
     * frame.
     */
    private CaptureResult mCaptureMeta;
    /**
     * Pending single-key request changes. Callers add to the queue, and the capture callback on
     * the camera thread removes one per result in insertion order.
     */
    private final ConcurrentLinkedQueue<CameraOp> mCameraOps = new ConcurrentLinkedQueue<>();
    private Camera2ImageReceiver mImageReceiver;
    private Camera2ImageReceiver mImageReceiverRaw;

    /**
     * Returns the shared instance, creating it on the first call; the context argument is not
     * used.
     */
    public static Camera2Wrapper create(Context context) {
        if (mThis == null) {
            mThis = new Camera2Wrapper();
        }
        return (Camera2Wrapper) mThis;
    }

    /**
     * Returns whatever instance is currently held, which is null if none has been created.
     */
    public static Camera2Wrapper get() {
        return (Camera2Wrapper) mThis;
    }

    private Camera2Wrapper() {
    }

    public void setMaxImageBuffers(int numBuffers) {
        mMaxImageBuffers = numBuffers;
    }

    public int getMaxImageBuffers() {
        return mMaxImageBuffers;
    }

    @Override
    public int getOrientation() {
        return mCameraInfo.getCameraOrientation();
    }

    @Override
    public int getSensorToDeviceRotation(int rotation) {
        return mCameraInfo.sensorToDeviceRotation(rotation);
    }

    @Override
    public int getAdjustedRotation() {
        return mCameraInfo.getAdjustedRotation();
    }

    /**
     * Static view of the shared preview size, which is replaced when startPreview takes the
     * helper's resolution.
     */
    public static Point getPreviewSize() { return mPreviewSize; }

    @Override
    public void setPreviewSize(Point sz) {
        super.setPreviewSize(sz);
    }

    @Override
    protected boolean isCamera2WrapperObject() {
        return true;
    }

    /**
     * The camera id is not consulted; the answer comes from the quick query on the shared cached
     * info.
     */
    static boolean isCamera2Acceptable(String cameraId) {
        return mCameraInfo.quickCameraQuery();
    }

    @Override
    public boolean isTorchSupported() {
        // Only the first entry of the cached torch flags is read, and with no cached flags the
        // torch is reported as unsupported.
        if (mCameraInfo.mTorchSupportedFlag != null)
            return mCameraInfo.mTorchSupportedFlag[0];
        else
            return false;
    }

    /**
     * One pending key/value change to the repeating request. The capture callback applies these in
     * queue order, one per completed capture.
     */
    private class CameraOp {
        final CaptureRequest.Key<Integer> mCameraKey;
        final int mCameraValue;
        CameraOp(CaptureRequest.Key<Integer> key, int value) {
            mCameraKey = key;
            mCameraValue = value;
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.CAMERA)
    public void setTorch(final boolean enabled) {
        // The flash change is queued rather than sent: it reaches the camera on a later capture
        // result, after any ops queued before it. mTorchEnabled updates at once, so isTorchOn and
        // any rebuilt preview request already reflect it.
        mCameraOps.add(new CameraOp(CaptureRequest.FLASH_MODE, enabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF));
        mTorchEnabled = enabled;
    }

    @Override
    public boolean isTorchOn() {
        return mTorchEnabled;
    }

    @Override
    public void triggerCenterFocus() {
        Log.v(TAG, "AF: Triggering center focus");

        // switch to AF_MODE_AUTO, then back to continuous

        mCameraOps.add(new CameraOp(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO));
        // The two ops are applied on consecutive capture results, so auto mode is in effect until
        // the next result restores continuous mode.
        mCameraOps.add(new CameraOp(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE));
    }

    @Override
    public void triggerAutoFocus() {
        try {
            // Reuses the queued auto-then-continuous sequence; a SecurityException is swallowed.
            triggerCenterFocus();
        } catch (SecurityException e) {
            return;
        }
    }

    /**
     * Opening is asynchronous. The work is posted to the camera handler thread, which is created
     * here on first use, and the device and session callbacks arrive on the same handler. surfaces
     * must include every target later added to preview requests, because a session only accepts
     * targets it was created with.
     */
    public void openCamera(final String camId, final List<Surface> surfaces) {
        if (mCamThread == null) {
            mCamThread = new HandlerThread(TAG);

            mCamThread.start();
            mCamHandler = new Handler(mCamThread.getLooper());
        }
        mCamHandler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = CameraInitProvider.getAppContext();
                CameraManager camManager = (CameraManager) ctx.getSystemService(ctx.CAMERA_SERVICE);
                // Without the camera service, the error is reported and opening is abandoned.
                if (camManager == null) {
                    onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
                    return;
                }
                final CameraCaptureSession.StateCallback sessionCb = new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                        // The session is stored before onCameraReady runs, so
                        // configurePreviewRequest can find it through getCaptureSession.
                        mCaptureSession = cameraCaptureSession;
                        onCameraReady();
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                        // A failed configuration is reported on the camera thread and the device
                        // is closed, which fires onClosed to clear the device and session fields.
                        if (mCamHandler != null) {
                            mCamHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onError(null, CameraHelper.CameraError.Error_Camera_Capture_Session_Configuration_Failed);
                                    if (mCamera != null) {
                                        mCamera.close();
                                    }
                                }
                            });
                        }
                    }
                };

                final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice cam) {
                        mCamera = cam;
                        // The texture's buffer is sized to the preview resolution before the
                        // session is created, so the preview stream matches the chosen size.
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.setDefaultBufferSize(mPreviewSize.x, mPreviewSize.y);
                        }
                        try {
                            // Session callbacks also run on mCamHandler, and onConfigured
                            // continues the start sequence.
                            cam.createCaptureSession(surfaces, sessionCb, mCamHandler);
                        } catch (CameraAccessException | IllegalStateException | NullPointerException | IllegalArgumentException | UnsupportedOperationException e) {
                            if (mCamHandler != null) {
                                mCamHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Camera2Wrapper.this.onError(e, CameraHelper.CameraError.Error_Camera_Access_Exception);
                                        if (mCamera != null) {
                                            mCamera.close();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onClosed(@NonNull CameraDevice cam) {
                        // Clearing both fields makes isPreviewing false and turns
                        // configurePreviewRequest into a no-op until the next open.
                        mCamera = null;
                        mCaptureSession = null;
                        onCameraClosed();
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice cam) {
                        if (mCamHandler != null) {
                            mCamHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A disconnect is reported as Error_Camera_Disconnected, and
                                    // the device is then closed.
                                    Camera2Wrapper.this.onError(null, CameraHelper.CameraError.Error_Camera_Disconnected);
                                    if (mCamera != null) {
                                        mCamera.close();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull CameraDevice cam, int error) {
                        if (mCamHandler != null) {
                            mCamHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every device error code is reported as Error_IO_Exception;
                                    // the numeric code is not passed on.
                                    Camera2Wrapper.this.onError(null, CameraHelper.CameraError.Error_IO_Exception);
                                    if (mCamera != null) {
                                        mCamera.close();
                                    }
                                }
                            });
                        }
                    }
                };

                try {
                    // A failure to start opening is reported directly from this runnable, and no
                    // device exists yet to close.
                    camManager.openCamera(camId, deviceStateCallback, mCamHandler);
                } catch (CameraAccessException | SecurityException e) {
                    e.printStackTrace();
                    onError(e, CameraHelper.CameraError.Error_Camera_Access_Exception);
                }
            }
        });
    }

    @Override
    public void close(String caller) {
        Log.d(TAG, "Closing the camera");
        if (mCamHandler != null) {
            final Handler holdHandler = mCamHandler;
            mCamHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        holdHandler.removeCallbacks(this);
                    } catch (Exception e) {
                        // simply eat the exception
                    }
                }
            });
        }
        try {
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCamera != null) {
                mCamera.close();
                mCamera = null;
            }
            // Dropping the queue loses torch or focus changes not yet applied. mTorchEnabled still
            // holds the last requested torch state, and the next preview request applies it.
            mCameraOps.clear();

            // quitSafely lets messages already due run before the looper stops. Nulling the fields
            // makes the next openCamera create a fresh thread.
            mCamThread.quitSafely();
            mCamHandler = null;
            mCamThread = null;
        } catch (Exception e) {
            // eat the exception
        }
    }

    /**
     * check if the camera info requires the Camera1 API
     */
    private static boolean forceToCamera1() {
        if (mCameraInfo != null) {
            return mCameraInfo.isForcedCamera1Api();
        }
        return false;
    }

    /**
     * Check whether the Camera2 API can be used on this device for the given camera.
     */
    public static boolean canUseCamera2(String cameraId) {

        // Checks run in order: API level, a device-wide Camera1 requirement from the cached info,
        // the model and SDK blacklist, and finally the cached quick query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // if this device always requires class1 then respect that
            if (forceToCamera1()) {
                return false;
            }
            // if this handset is blacklisted then return false
            if (!Camera2Blacklist.isSupported(Build.MODEL, Build.VERSION.SDK_INT)) {
                return false;
            }
            return isCamera2Acceptable(cameraId);
        }

        return false;
    }

    //region Extra stuff
    private Handler getCameraThreadHandler() {
        return mCamHandler;
    }

    private CameraDevice getCameraDevice() {
        return mCamera;
    }

    private CameraCaptureSession getCaptureSession() {
        return mCaptureSession;
    }

    @Override
    protected void onError(Throwable t, CameraHelper.CameraError errorCode) {
        if (null != t) {
            Log.e(TAG, "Camera Error", t);
        }
        if (null != mCameraHelperObject) {
            mCameraHelperObject.onError(errorCode);
        }
    }
    //endregion

    private void onCameraReady() {
        // Listeners are notified while holding the list's lock, and an exception from one listener
        // does not stop the rest.
        synchronized (mCameraListeners) {
            for (CameraNotify cl : mCameraListeners) {
                try {
                    cl.onCameraAvailable();
                } catch (Exception e) {
                    // no-op
                }
            }
        }
        // The repeating request starts only if a valid preview surface has been set; otherwise the
        // configured session stays idle.
        if (mSurface != null && mSurface.isValid()) {
            configurePreviewRequest(getCameraDevice(), getCaptureSession());
        }
    }

    @Override
    protected void onCameraClosed() {
        // do not think we need this here for anything...
    }
    /**
     * Set this before startPreview: the surface is the first session output and a target of every
     * preview request.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * YUV frames go to the first receiver and RAW frames to the second. With a null receiver, the
     * matching listener acquires nothing.
     */
    void setImageReceiver(Camera2ImageReceiver yuvReceiver, Camera2ImageReceiver rawReceiver) {
        mImageReceiver = yuvReceiver;
        mImageReceiverRaw = rawReceiver;
    }

    //region Camera2Wrapper Legacy Support
    private String flattenCameraPreviewSizes(List<Size> sizes) {
        // Builds the legacy parameter string for the helper from the current preview size followed
        // by every supported size. For a 1280x720 preview with sizes 640x480 and 1920x1080,
        // cutting the trailing comma gives
        // preview-size=1280x720;preview-size-values=640x480,1920x1080. A null list gives null.
        if (null != sizes) {
            StringBuilder sb = new StringBuilder();
            // add the current size first
            sb.append(String.format(Locale.US, "preview-size=%dx%d;", mPreviewSize.x, mPreviewSize.y));
            sb.append("preview-size-values=");
            for (Size sz: sizes) {
                sb.append(String.format(Locale.US, "%dx%d,", sz.getWidth(), sz.getHeight()));
            }
            String out = sb.toString();
            return out.substring(0,out.length()-1);
        }
        return null;
    }

    // handle the legacy format of camera flags
    private void parseCameraSettings(String camSettingsString) {
        // Splits on ';' and then '=', and acts only on the two exact keys shown. For
        // sensitivityThreshold=60;imageFormat=raw, the threshold becomes 60, mSensitivity holds 60
        // until the first capture result overwrites it, and raw is requested. A non-numeric
        // threshold is logged and changes nothing, and any imageFormat value other than raw turns
        // raw off.
        if (null != camSettingsString) {
            String[] settings = camSettingsString.split(";");
            for (String kvp : settings) {
                String[] kvpSet = kvp.split("=");
                if (kvpSet.length > 1 && null != kvpSet[0] && null != kvpSet[1]) {
                    if (kvpSet[0].contentEquals("sensitivityThreshold")) {
                        Log.d(TAG, "camera2settings: " + kvpSet[0] + ":" + kvpSet[1]);
                        try {
                            mSensitivityThresholdPercent = Integer.parseInt(kvpSet[1]);
                            mSensitivity = mSensitivityThresholdPercent;
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to parse camera2 settings");
                        }
                    } else if (kvpSet[0].contentEquals("imageFormat")) {
                        Log.d(TAG, "camera2settings: " + kvpSet[0] + ":" + kvpSet[1]);
                        try {
                            mUseRawFormat = kvpSet[1].contentEquals("raw");
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to parse camera2 settings");
                        }
                    }
                }
            }
        }
    }

    // get the camera formatted settings
    private void getCamera2Settings(CameraHelperAdaptive cameraObj) {
        // ask the helper for its settings
        String settings = cameraObj.onConfigureCamera2(0, flattenCameraPreviewSizes(mCameraInfo.mResolutionsSupported[0]));
        // then process it
        parseCameraSettings(settings);
    }

    //endregion

    private void mediaConnect() {
        // The camera opens only from the scanner's connected callback, so the open step waits
        // until the media scanner connection is established.
        mMediaConn = new MediaScannerConnection(CameraInitProvider.getAppContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        connectToCamera();
                    }

                    @Override
                    public void onScanCompleted(String s, Uri uri) {

                    }
                });
        mMediaConn.connect();
    }


    /**
     * Replaces any earlier YUV reader with one at the preview size that holds up to four images,
     * and resets noise reduction to off. During startPreview the handler thread does not exist
     * yet, so the handler passed is null, and ImageReader then delivers callbacks on the calling
     * thread's looper.
     */
    private void buildCameraReaderYVU() {
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = ImageReader.newInstance(mPreviewSize.x, mPreviewSize.y, IMAGE_FORMAT_YVU, 4);
        mImageSurface = mImageReader.getSurface();
        mNoiseReduction = false;

        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (mImageReceiver != null) {
                    // if NOT enough images to handle another, then dump it
                    if (!mImageReceiver.canAcquireImage()) {
                        Log.v(TAG, "IMG: ****** More than 2 image buffers in progress - skipping frame");
                        return;
                    }
                    try {
                        // acquireLatestImage closes older queued images. When all of the reader's
                        // images are already held, it throws IllegalStateException, which is
                        // swallowed below.
                        Image image = imageReader.acquireLatestImage();
                        if (null != image) {
                            // checking bounds before sending the image on
                            if (image.getHeight() > 0 && image.getWidth() > 0) {
                                if (mImageReceiver != null) {

                                    // Note: we are checking the iso of the /previous/ capture - we are reading the data from a previous capture
                                    // to see if it's too noisy to process.  This is a good proxy for what we want, as opposed to checking if
                                    // the previous capture iso had been too noisy before our current capture
                                    if (mCameraInfo.shouldProcess(mSensitivity)) {
                                        // The planar flag only changes the format label; the Image
                                        // is passed through with the metadata of the latest
                                        // completed capture.
                                        mImageReceiver.receiveImage(image, mUsePlanarFormat ? HelperCaptureFormat.YUV420P : HelperCaptureFormat.YUV420, mCaptureMeta);
                                    } else {
                                        Log.v(TAG, "CAM: Frame being dropped due to iso");
                                        image.close();
                                    }

                                }
                            } else {
                                image.close();
                            }
                        }
                    } catch (IllegalStateException e) {
                        // no data available
                    }
                }
            }
        }, getCameraThreadHandler());
    }

    /**
     * Sizes the RAW reader to the largest raw size in the cached info, holding at most two images.
     */
    private void buildCameraReaderRaw() {
        Size size = mCameraInfo.getLargestRawSize();
        if (mImageReaderRaw != null) {
            mImageReaderRaw.close();
        }
        mImageReaderRaw = ImageReader.newInstance(size.getWidth(), size.getHeight(), IMAGE_FORMAT_RAW, 2);
        mImageSurfaceRaw = mImageReaderRaw.getSurface();

        mImageReaderRaw.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (mImageReceiverRaw != null) {
                    // if NOT enough images to handle another, then dump it
                    if (!mImageReceiverRaw.canAcquireImage()) {
                        Log.v(TAG, "IMG: ****** More than 2 image buffers in progress - skipping frame");
                        return;
                    }

                    try {
                        Image image = imageReader.acquireLatestImage();
                        if (null != image) {
                            // A second gate that exists only on the raw path: when the receiver
                            // cannot process, the acquired image is closed at once.
                            if (mImageReceiverRaw.canProcess()) {
                                if (image.getHeight() > 0 && image.getWidth() > 0) {

                                    if (mImageReceiverRaw != null) {

                                        // Note: we are checking the iso of the /previous/ capture - we are reading the data from a previous capture
                                        // to see if it's too noisy to process.  This is a good proxy for what we want, as opposed to checking if
                                        // the previous capture iso had been too noisy before our current capture
                                        if (mCameraInfo.shouldProcess(mSensitivity)) {
                                            mImageReceiverRaw.receiveImage(image, HelperCaptureFormat.SENSOR_RAW, mCaptureMeta);
                                        } else {
                                            Log.v(TAG, "CAM: Frame being dropped due to iso");
                                            image.close();
                                        }

                                    }
                                }
                            } else {
                                image.close();
                            }
                        }
                    } catch (IllegalStateException e) {
                        // no data available
                    }
                }
            }
        }, getCameraThreadHandler());
    }

    @Override
    public boolean startPreview() {
        // Only an adaptive helper can start this preview. Any other helper, or a failed full query
        // of the preview surface, returns false before anything is built. A true result means only
        // that opening has been scheduled; the camera opens later from the media scanner callback.
        CameraHelper helper = get().getCameraObject();
        if (helper != null && helper instanceof CameraHelperAdaptive) {

            if (!mCameraInfo.fullCameraQuery(mSurface)) {
                return false;
            }

            // let the controller have a crack at it
            CameraHelperAdaptive camHelper = (CameraHelperAdaptive) helper;
            // get the yuv image, user will always get this
            mPreviewSize = camHelper.onConfigureResolution(0);
            mPreviewFormat = IMAGE_FORMAT_YVU;

            // get the camera format settings from the user
            getCamera2Settings(camHelper);

            // connect to YUV reader
            buildCameraReaderYVU();

            // connect to RAW if it is advanced
            if (camHelper instanceof CameraHelperAdvance) {
                // Raw was requested but the sensor reports no raw size, so raw is dropped and the
                // planar YUV path below is used instead.
                if (mUseRawFormat && mCameraInfo.getLargestRawSize().getWidth() == 0) {
                    mUseRawFormat = false;
                }
                if (mUseRawFormat) {
                    // prep the RAW image settings
                    buildCameraReaderRaw();
                } else {
                    // set the use planar flag
                    mUsePlanarFormat = true;
                }
            }
            // The rest of the start sequence continues asynchronously in connectToCamera.
            mediaConnect();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Re-queries the cached info against whichever reader surface will carry frames, then opens
     * the camera with the preview surface plus one or both reader surfaces. Without a camera id
     * the start fails with Error_Camera_Not_Have_Full_Support.
     */
    private void connectToCamera() {
        // SET DEFAULT FORMAT
        mCameraInfo.fullCameraQuery(mUseRawFormat ? mImageSurfaceRaw : mImageSurface);
        String camId = mCameraInfo.getCameraId();

        if (camId != null) {
            if (mImageReaderRaw != null) {
                openCamera(camId, Arrays.asList(mSurface, mImageReader.getSurface(), mImageReaderRaw.getSurface()));
            } else {
                openCamera(camId, Arrays.asList(mSurface, mImageReader.getSurface()));
            }
        } else {
            onError(null, CameraHelper.CameraError.Error_Camera_Not_Have_Full_Support);
        }
    }

    //region Stop / close / etc
    @Override
    public void stopPreview() {
        // Closes the camera, flushes the cached info and releases the scanner connection, so the
        // next startPreview queries, connects and opens again from the start.
        close(null);
        mCameraInfo.flush();
        if (mMediaConn != null) {
            mMediaConn.disconnect();
            mMediaConn = null;
        }
    }


    private void configurePreviewRequest(CameraDevice cam, CameraCaptureSession captureSession ) {
        // Does nothing unless both device and session exist. This is why a setNoiseReduction call
        // made before configuration only stores the flag.
        if (cam == null || captureSession == null) {
            return;
        }
        try {

            // A fresh builder from the template drops every key applied earlier through
            // mCameraOps, such as an AF mode change. Only the settings below, including the
            // torch state, are carried into the new repeating request.
            mBuilder = cam.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // Each target must be one of the session outputs; the reader surfaces added here are
            // the ones connectToCamera passed to openCamera.
            mBuilder.addTarget(mSurface);
            if (mImageReader != null) {
                mBuilder.addTarget(mImageReader.getSurface());
            }
            if (mImageReaderRaw != null) {
                mBuilder.addTarget(mImageReaderRaw.getSurface());
            }

            if (mNoiseReduction) {
                mBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
            } else {
                mBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
            }


            // Edge enhancement is turned off only where the cached info reports support; elsewhere
            // the template default remains.
            if (mCameraInfo.isEdgeModeSupported())
                mBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);

            // Set AE mode
            mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

            // Only torch-on is written; with the torch off, the template's default flash mode
            // applies.
            if (mTorchEnabled) {
                mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }

            // Set continuous AF mode
            mBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // Set the capture session for repeating requests
            captureSession.setRepeatingRequest(mBuilder.build(), mCaptureCallback, getCameraThreadHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            // On failure the error is reported and close runs, which also quits the handler
            // thread.
            onError(e, CameraHelper.CameraError.Error_Camera_Access_Exception);
            close(null);
        }
    }
    //endregion

    //region CaptureCallback
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Maps each result's AF state onto the shared focus state: both scan states become
        // Focusing, locked and passive focused become Focused, and the two unfocused states become
        // Unfocused. A result without an AF state changes nothing and applies no queued op.
        private void process(CaptureResult result) {
            if (result == null) {
                return;
            }
            Integer mode = result.get(CaptureResult.CONTROL_AF_STATE);
            if (mode == null) {
                return;
            }
            switch (mode) {
                case CaptureRequest.CONTROL_AF_STATE_INACTIVE:
                    mFocusState = CameraWrapperBase.FocusState.Inactive;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN:
                    mFocusState = CameraWrapperBase.FocusState.Focusing;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    mFocusState = CameraWrapperBase.FocusState.Focused;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    mFocusState = CameraWrapperBase.FocusState.Unfocused;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_SCAN:
                    mFocusState = CameraWrapperBase.FocusState.Focusing;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    mFocusState = CameraWrapperBase.FocusState.Focused;
                    break;
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                    mFocusState = CameraWrapperBase.FocusState.Unfocused;
                    break;
            }
            mLastFocusState = mode;

            // apply one pending camera option per capture result
            if (!mCameraOps.isEmpty()) {
                // Only one op is taken per result, and it is written into mBuilder, so it stays in
                // effect until configurePreviewRequest creates a fresh builder. For example, a
                // torch op and the two focus ops queued together need three capture results to
                // apply.
                CameraOp op = mCameraOps.remove();
                mBuilder.set(op.mCameraKey, op.mCameraValue);
                try {
                    // Reissuing the repeating request is what sends the change to the camera. On
                    // failure the exception is only logged and the op is not requeued.
                    mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureCallback, mCamHandler);
                } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
                    Log.v(TAG, "Caught exception while setting camera option", e);
                }
            }

        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {

            // save the last non-null value of ISO/Sensitivity
            Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
            if (null != sensitivity) {
                // The reading becomes the value the reader callbacks test on the next frame, and
                // it is also passed to the cached info.
                mSensitivity = sensitivity;
                mCameraInfo.updateSensitivityUpper(mSensitivity);
            }

            // save it for later
            mCaptureMeta = result;

            // The metadata is saved before process runs, so any frame delivered afterwards carries
            // this result.
            process(result);
        }
    };
    //endregion

    //region Truth
    public String getCameraId() {
        return mCameraInfo.getCameraId();
    }

    public Rect getCameraSensorArea() {
        return mCameraInfo.getCameraSensorArea();
    }

    public boolean getNoiseReduction() {
        return mNoiseReduction;
    }


    public void setNoiseReduction(boolean value) {
        // The request is rebuilt only on a real change, and the rebuild starts from a fresh
        // builder as described in configurePreviewRequest.
        if (value != mNoiseReduction) {
            mNoiseReduction = value;
            configurePreviewRequest(getCameraDevice(), getCaptureSession());
        }
    }

    public boolean isPreviewing() {
        return getCameraDevice() != null && getCaptureSession() != null;
    }
    //endregion

    //region Legacy Blob
    @NonNull
    ByteBuffer getConversionBuffer(int width, int height) {
        // Size of a packed YUV 4:2:0 frame: a full-size luma plane plus quarter-size U and V
        // planes. For 1280x720 that is 1280*720*3/2 = 1,382,400 bytes.
        int bufferSize = width * height * 3 / 2;
        // The buffer is reallocated only when it is too small and is otherwise returned as is.
        // Every caller therefore shares it, the next user overwrites its contents, and its
        // position and limit are not reset here.
        if (mImageBufferPackedBB == null || mImageBufferPackedBB.capacity() < bufferSize) {
            mImageBufferPackedBB = ByteBuffer.allocateDirect(bufferSize);
        }
        return mImageBufferPackedBB;
    }
    //endregion


}
