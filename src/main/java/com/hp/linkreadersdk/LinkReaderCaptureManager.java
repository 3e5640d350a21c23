/*
 * Runs the camera session and the scanning state for on-screen capture. startSession builds an
 * adaptive camera helper whose preview frames go to the video reader, and the reader's results
 * feed the base class's watermark and QR handlers; payoffs and errors are then passed to the
 * DetectionCallback. captureState and shouldProcessFrame are shared by the camera thread callbacks
 * and the public methods: frames are decoded only when the state is SCANNER_RUNNING and the flag
 * is set. Each state change is reported to the optional CaptureViewCallback.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;

import com.talbemex.dms.helpers.camerahelper.CameraHelper;
import com.talbemex.dms.helpers.camerahelper.CameraHelperAdaptive;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.VideoCaptureReader;
import com.hp.linkreadersdk.enums.CaptureStates;
import com.hp.linkreadersdk.payoff.DetectionCallback;
import com.hp.linkreadersdk.payoff.Payoff;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LinkReaderCaptureManager extends CaptureManagerBase {
    /**
     * Bundle key that retrieveSate looks up.
     */
    private static final String CAPTURE_STATE = "CAPTURE_STATE";
    private final Executor executor = Executors.newSingleThreadExecutor();
    private VideoCaptureReader mCameraReader;
    /**
     * Cleared by each detection so only the first code is reported; startScanning sets it again.
     */
    private boolean shouldProcessFrame = true;
    private CameraHelper mCamera;
    private DetectionCallback detectionCallback;


    private CaptureViewCallback captureViewCallback;
    /**
     * Starts as CAMERA_STOPPED and changes only through setCaptureState.
     */
    private CaptureStates captureState;



    LinkReaderCaptureManager(Context context) {
        super(context);
        Injector.getObjectGraph().inject(this);
        captureState = CaptureStates.CAMERA_STOPPED;

        int symbologies = BaseReader.buildSymbologyMask(
                BaseReader.ImageSymbology.Image_Talbemex,
                BaseReader.ImageSymbology.Image_QRCode
        );
        ReaderOptions options = new ReaderOptions();
        options.setValue("InvertedReadInterval", "4");

        try {
            mCameraReader = new VideoCaptureReader(
                    symbologies,
                    options,
                    CaptureFormat.YUV420 ) {


                @Override
                public void onRead(List<ReadResult> list) {
                    // The same gate as in onPreviewFrame is tested again, so results are dropped
                    // once scanning has stopped or a code was found.
                    if (shouldProcessFrame && captureState == CaptureStates.SCANNER_RUNNING) {

                        for (ReadResult result : list) {

                            Payload payload = result.getDecodedPayload();
                            RawPayload rawPayload = new RawPayload(payload);

                            // Watermark is tested before QR, so a payload with both is reported as
                            // a watermark.
                            if (payload.getRepresentation(Payload.BasicRepresentation.Image_Talbemex) != null) {
                                captureWatermarkOutput(rawPayload.getBaseValue());
                            } else if (payload.getRepresentation(Payload.BasicRepresentation.QRCode) != null) {
                                captureQrCodeOutput(rawPayload.getBaseValue());
                            }
                        }
                    }
                }

                @Override
                public void onError(ReaderError readerError) {

                }
            };


        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    public void setCaptureViewCallback(CaptureViewCallback captureViewCallback) {
        this.captureViewCallback = captureViewCallback;
    }

    /**
     * Setting the current state again does nothing. For example, a camera error while scanning
     * gives didChangeFromState(SCANNER_RUNNING, CAMERA_NOT_AVAILABLE) and then cameraFailedError.
     */
    private void setCaptureState(CaptureStates toState) {

        if (captureState == toState) {
            return;
        }

        CaptureStates fromState = captureState;
        captureState = toState;

        if (captureViewCallback != null) {
            if (!fromState.equals(toState)) {
                captureViewCallback.didChangeFromState(fromState, toState);
            }
        }

        if (captureViewCallback != null && toState == CaptureStates.CAMERA_NOT_AVAILABLE) {
            captureViewCallback.cameraFailedError(CameraError.CAMERA_NOT_AVAILABLE);
        }
    }

    public void startSession() {
        // Without an auth token the call returns without notice and the state stays as it was.
        if (!linkReaderManager.isAuthorized()) {
            return;
        }
        try {
            // An existing helper is kept, so a second call neither rebuilds it nor changes the
            // state; a new one is built only after stopSession clears mCamera.
            if (null == mCamera) {

                mCamera = new CameraHelperAdaptive() {
                    @Override
                    protected Point onConfigureResolution(int cameraId) {
                        // Resolution and camera parameters come from the library Manager's
                        // recommendations for the camera id.
                        return Manager.getInstance().getRecommendedResolution( cameraId);
                    }
                    @Override
                    public String onConfigureCamera2(int cameraId, String readParameters)
                    {
                        return Manager.getInstance().getRecommendedCamera2Parameters( cameraId, readParameters);
                    }
                    // Frames reach the reader only while scanning; exceptions are printed so the
                    // preview callback goes on.
                    @Override public void onPreviewFrame(byte[] data, int width, int height) {
                        try {
                            if (shouldProcessFrame && captureState == CaptureStates.SCANNER_RUNNING) {
                                mCameraReader.processImageFrame(data, width, height);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public Camera.Parameters onConfigureCamera(int cameraId, Camera.Parameters params)
                    {
                        return Manager.getInstance().getRecommendedCameraParameters( cameraId, params);
                    }
                    @Override
                    public void onError(CameraError error)
                    {
                        // Any camera error becomes CAMERA_NOT_AVAILABLE, which also reports the
                        // camera error to the view callback.
                        setCaptureState(CaptureStates.CAMERA_NOT_AVAILABLE);
                    }
                };

                setCaptureState(CaptureStates.CAMERA_RUNNING);
            }
        } catch (SecurityException se) {
            throw se;
        }
    }

    public void stopSession() {
        // From SCANNER_RUNNING this goes straight to CAMERA_STOPPED as one reported transition.
        setCaptureState(CaptureStates.CAMERA_STOPPED);
        mCamera = null;
    }

    public void startScanning(DetectionCallback callback) {
        // This returns before storing the callback. The state stays SCANNER_RUNNING after a
        // detection, so to scan again the caller must call stopScanning and then startScanning.
        if (captureState == CaptureStates.SCANNER_RUNNING) {
            return;
        }

        // The callback is stored before the authorization check, so an unauthorized call still
        // replaces it while the state stays the same.
        this.detectionCallback = callback;

        if (!linkReaderManager.isAuthorized()) {
            return;
        }
        shouldProcessFrame = true;

        setCaptureState(CaptureStates.SCANNER_RUNNING);
    }

    public void stopScanning() {
        // Only SCANNER_RUNNING goes back to CAMERA_RUNNING; any other state is left unchanged.
        if (captureState == CaptureStates.SCANNER_RUNNING) {
            setCaptureState(CaptureStates.CAMERA_RUNNING);
        }
    }

    @Override
    public void didFindPayoff(Payoff payoff) {
        // With no detection callback set, the payoff is dropped.
        if(getDetectionCallback() != null){
            getDetectionCallback().didFindPayoff(payoff);
        }
    }

    @Override
    public void didFailWithError(Exception exception) {
        if(getDetectionCallback() != null){
            getDetectionCallback().didFailWithError(exception);
        }
    }

    public void retrieveSate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getSerializable(CAPTURE_STATE) != null) {
        }
    }

    private void captureQrCodeOutput(String captureOutputString) {
        // Closes the gate so later frames and results are ignored, while captureState stays
        // SCANNER_RUNNING.
        shouldProcessFrame = false;
        didFindQRCode(captureOutputString);
    }

    private void captureWatermarkOutput(String captureOutputString) {
        shouldProcessFrame = false;
        didFindWatermark(captureOutputString);
    }

    public DetectionCallback getDetectionCallback() {
        return detectionCallback;
    }

    public void setDetectionCallback(DetectionCallback detectionCallback) {
        this.detectionCallback = detectionCallback;
    }
}
