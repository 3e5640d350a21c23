/*
 * Shows the device camera's live preview on a TextureView through the Camera1 path and starts and
 * stops the camera as the surface, window visibility and screen state change. Start, stop and
 * transform requests go as messages to a handler on the main looper, which calls startCamera,
 * stopCamera or scheduleSetupSurfaceTransform. When the surface texture appears, a screen on/off
 * receiver is registered and a start is queued. The camera listener then asks for a transform,
 * which scales, centres and rotates the preview to fill the view and records the uncropped part as
 * a 0 to 1 visible region.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.RequiresPermission;

import java.lang.ref.WeakReference;

/**
 * This class is used to display video content from the device's camera using the Camera1 API.
 */
public class Camera1SurfaceView extends TextureView implements TextureView.SurfaceTextureListener
{
    protected boolean mForceUseOfCamera1Api = false;

    final private static String TAG = "CameraSurfaceView";
    /**
     * Milliseconds stopReaderThread waits for the reader thread to finish before dropping its
     * reference.
     */
    private final static int THREAD_DELAY_TIME = 500;
    /**
     * Message codes handled by Camera1Handler; queueing one removes any pending copy first, so at
     * most one of each waits.
     */
    private final static int Msg_Start_Camera = 1000;
    private final static int Msg_Stop_Camera = 1001;
    private final static int Msg_Set_Transform = 1002;
    /**
     * Smallest share of width or height the visible region may cover; 0.425 offsets in
     * modifyRegionForMinimumSize give exactly 1 - 2 * 0.425 = 0.15.
     */
    private final static float Minimum_Region_Size = 0.15F;

    private final Context mContext;
    private ReaderWorkerThread<byte[]> mReaderThread = null;
    private FrameQueue<byte[]> mQueueYVU = null;
    private CameraWrapper mWrapper = null;
    protected boolean mCameraRunning;
    protected boolean mInitialized;  //Tracks if we have a camera and can use it.
    /**
     * Set by the attach and detach callbacks; onSurfaceTextureDestroyed uses it to choose an
     * immediate stop over a queued one.
     */
    boolean mWindowDetached = false;
    /**
     * Shared by every instance and handed to the wrapper's open call, so its callbacks run on the
     * main thread.
     */
    protected final static Handler mCameraHandler = new Handler(Looper.getMainLooper());
    /**
     * Last window visibility; the screen receiver and onSurfaceTextureAvailable start nothing
     * unless it allows.
     */
    private int mVisibility = VISIBLE;
    /**
     * True only when preview start, buffer setup and reader thread start all finish without
     * throwing; startCamera itself still returns true on failure.
     */
    boolean mCameraSuccess = false;
    private SurfaceTexture mSurfaceTexture = null;
    private BroadcastReceiver mReceiver;
    /**
     * Reused for each transform; newTransform resets it before building the new scale, translate
     * and rotate.
     */
    private final Matrix mSurfaceTransform = new Matrix();

    // Region of the surface that represents exactly where images from the camera are displayed. Coordinates range from
    // 0 to 1.
    private RectF mVisibleRegion = new RectF(0f, 0f, 1f, 1f);

    /**
     * Holds the view weakly, so queued messages neither keep a discarded view alive nor act on
     * one.
     */
    final Camera1Handler mInternalHandler = new Camera1Handler(this);

    /**
     * Registered in startCamera and removed in stopCamera; once the camera is available it asks
     * for a transform that matches the preview size.
     */
    final CameraNotify mNotify = new CameraNotify()
    {
        @Override
        public void onCameraAvailable()
        {
            scheduleSetupSurfaceTransform();
        }
    };

    /**
     * Required constructor for displaying
     *
     * @param context application context
     * @param attrs   input attributes
     */
    public Camera1SurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mCameraRunning = false;
        mInitialized = false;
        setup();
        setSurfaceTextureListener(this);
    }

    /**
     * Registers only once per surface, since a non-null mReceiver blocks a second one, and never
     * in the layout editor. Screen off stops only a running camera and screen on starts only a
     * stopped one, in both cases only while the window is VISIBLE.
     */
    private void registerBroadcastReceiver(Context iContext)
    {
        if ((!isInEditMode()) && (mReceiver == null)) {
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context iContext, Intent iIntent) {
                    String action = iIntent.getAction();
                    if (action == null) {
                        return;
                    }
                    else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        Log.v(TAG, "Key lock received");
                        if (mCameraRunning && (mVisibility == VISIBLE)) {
                            queueStopCamera();
                        }
                    }
                    else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        Log.v(TAG, "Key unlock received");
                        if (!mCameraRunning && (mVisibility == VISIBLE)) {
                            queueStartCamera();
                        }
                    }
                }
            };

            // Must be unregistered on the same context, which unregisterBroadcastReceiver does
            // when the surface is destroyed.
            iContext.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        mWindowDetached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        mWindowDetached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing if no receiver is held; clearing the field lets the next surface register
     * again.
     */
    private void unregisterBroadcastReceiver(Context iContext)
    {
        if (mReceiver != null) {
            iContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Runs only outside the layout editor, with Camera1 selected and a camera object present;
     * otherwise mWrapper stays null and startCamera returns false.
     */
    private void setup()
    {
        if (!isInEditMode() && !CameraWrapperBase.useCamera2() && haveCameraObject()) {
            mCameraRunning = false;
            mWrapper = CameraWrapper.get();
            mQueueYVU = (FrameQueue<byte[]>) FrameQueue.getInstance();
            mInitialized = true;
        }
    }

    /**
     * Retries setup for a view built before its conditions held, for example before the camera
     * object existed.
     */
    @CallSuper
    public void initializeSurface() {
        if (!mInitialized)
            setup();
    }

    protected boolean haveCameraObject() {
        return CameraWrapperBase.get() != null;
    }

    public boolean isSurfaceInitialized()
    {
        return mInitialized;
    }

    /**
     * Constructor for programmatic creation.
     * <p>
     *
     * @param context the application's context.
     */
    public Camera1SurfaceView(Context context)
    {
        super(context);
        mContext = context;
        // Unlike the attribute constructor, this one also needs camera permission before setup;
        // the flags keep their false defaults otherwise.
        if (!CameraWrapperBase.useCamera2()
                && CameraWrapperBase.haveCameraPermission()
                && haveCameraObject()) setup();
        setSurfaceTextureListener(this);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        setViewVisibility(visibility);
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Removes any old reader thread and clears the frame queue before opening, so no stale frames
     * are read. The reader thread starts only after buffers are configured. Returns false only
     * without a wrapper; an exception leaves mCameraSuccess false but still returns true.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.CAMERA)
    public synchronized boolean startCamera()
    {
        if (mWrapper == null) return false ;
        ViewGroup parent = (ViewGroup) getParent();
        stopReaderThread();
        mQueueYVU.reset();
        mWrapper.setCameraListener(mNotify);
        mWrapper.open(mSurfaceTexture, parent, mCameraHandler);
        try {
            mCameraRunning = mWrapper.startPreview();
            mWrapper.configureCameraBuffers();

            // Now the camera is running and buffers are configured, start the reader thread
            mReaderThread = new ReaderWorkerThread<>();
            mReaderThread.start();
            mCameraSuccess = true;
            Log.v(TAG, "Using Camera1 API");
        }
        catch (Exception e) {
            mCameraSuccess = false;
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stops the reader before the preview so it does not read buffers being released, then removes
     * the listener and closes. mCameraRunning becomes false even if a step throws.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.CAMERA)
    public synchronized void stopCamera()
    {
        if (mWrapper == null) return;
        try {
            stopReaderThread();
            if (mQueueYVU != null) {
                mQueueYVU.reset();
            }
            mWrapper.stopPreview();
            mWrapper.removeCameraListener(mNotify);
            mWrapper.close("");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mCameraRunning = false;
    }

    public boolean isCameraRunning()
    {
        return mCameraRunning;
    }

    /**
     * By default this will be the region that covers the whole surface.
     *
     * @return the bounds of the region that has camera images displayed on screen.
     * Coordinates are relative to the surface's bounds and range from 0 to 1.
     */
    public RectF getVisibleRegion()
    {
        return mVisibleRegion;
    }

    /**
     * Asks the reader to stop, then waits at most THREAD_DELAY_TIME; the reference is cleared in
     * finally whether or not the thread has exited.
     */
    private void stopReaderThread()
    {
        if (mReaderThread != null) {
            mReaderThread.stopReader();
            try {
                Log.v(TAG, "Waiting for reader thread to exit");
                mReaderThread.join(THREAD_DELAY_TIME);
            }
            catch (InterruptedException e) {
                Log.v(TAG, "Join timed out waiting for Reader thread to exit.");
            }
            finally {
                Log.v(TAG, "Reader thread wait complete, continuing");
                mReaderThread = null;
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null if the chain holds
     * none.
     */
    protected Activity getActivity()
    {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    void queueStartCamera()
    {
        mInternalHandler.removeMessages(Msg_Stop_Camera);
        mInternalHandler.removeMessages(Msg_Start_Camera);
        mInternalHandler.obtainMessage(Msg_Start_Camera).sendToTarget();
    }

    /**
     * Also drops a pending transform, so no transform runs once a stop has been asked for.
     */
    void queueStopCamera()
    {
        mInternalHandler.removeMessages(Msg_Start_Camera);
        mInternalHandler.removeMessages(Msg_Stop_Camera);
        mInternalHandler.removeMessages(Msg_Set_Transform);
        mInternalHandler.obtainMessage(Msg_Stop_Camera).sendToTarget();
    }

    private void queueSetTransform() {
        mInternalHandler.removeMessages(Msg_Set_Transform);
        mInternalHandler.obtainMessage(Msg_Set_Transform).sendToTarget();
    }

    private synchronized void setViewVisibility(int visibility)
    {
        mVisibility = visibility;
    }

    /**
     * Construct a new transform matrix that rotates, translates and scales the preview image such that it should
     * look correct when the surface view is oriented according (ie. phone is tilted in landscape).
     */
    void newTransform(int preview_width, int preview_height)
    {
        mSurfaceTransform.reset();

        // getRotation returns 0 to 3 for quarter turns, so this gives 0, 90, 180 or 270 degrees.
        int screenRot = 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation();

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int texRot = (360 - screenRot) % 360;  // The rotation the preview texture needs for us to see it oriented up

        int dispWidth = preview_width;
        int dispHeight = preview_height;

        // View width is set against preview height and view height against preview width. Taking
        // the larger ratio makes the scaled image cover the whole view, cropping one axis.
        float ratio1 = ((float) viewWidth / dispHeight);
        float ratio2 = ((float) viewHeight / dispWidth);
        float requiredRatio = Math.max(ratio1, ratio2);
        float scaleX = (requiredRatio / ratio1);
        float scaleY = (requiredRatio / ratio2);

        int scaledDispWidth = (int) (viewWidth * scaleX);
        int scaledDispHeight = (int) (viewHeight * scaleY);
        float translateX = (viewWidth - scaledDispWidth) / 2.0F;
        float translateY = (viewHeight - scaledDispHeight) / 2.0F;

        mSurfaceTransform.setScale(scaleX, scaleY);
        mSurfaceTransform.postTranslate(translateX, translateY);
        // Rotation is applied last, about the view centre, so the centring done by the translate
        // is kept.
        mSurfaceTransform.postRotate(texRot, viewWidth / 2.0F, viewHeight / 2.0F);

        // Calculate visible region on screen having rotated image to preview coordinates.
        float nonVisibleHorizontal = (Math.abs(translateX) / (viewWidth * scaleX));
        float nonVisibleVertical = (Math.abs(translateY) / (viewHeight * scaleY));

        // Ensure the camera image region is not too small.
        float modifiedOffsetHorizontal = modifyRegionForMinimumSize(nonVisibleHorizontal);
        float modifiedOffsetVertical =  modifyRegionForMinimumSize(nonVisibleVertical);

        mVisibleRegion = new RectF(modifiedOffsetHorizontal, modifiedOffsetVertical,
                1.0F - modifiedOffsetHorizontal, 1.0F - modifiedOffsetVertical);

        setTransform(mSurfaceTransform);
    }

    /**
     * An offset of 0.45 would leave 1 - 0.9 = 0.1, below 0.15, so it becomes 0.425; an offset of
     * 0.125 passes through unchanged.
     */
    private float modifyRegionForMinimumSize(float offset) {
        if (1 - 2 * offset < Minimum_Region_Size) {
            return 0.425F;
        }
        return offset;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // Registered before the start is queued, so screen on and off events control the camera
        // from the first frame.
        registerBroadcastReceiver(getActivity());

        // The texture is kept for startCamera to open the camera on; nothing starts while GONE or
        // when Camera2 is selected.
        if (mVisibility != GONE && !CameraWrapperBase.useCamera2()) {
            mSurfaceTexture = surfaceTexture;
            queueStartCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Runs on the UI thread through the activity. If the preview size is not known yet, it queues
     * Msg_Set_Transform, which calls back here, so it retries until the size appears or a stop
     * removes the pending message.
     */
    private void scheduleSetupSurfaceTransform() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Point previewSize = CameraWrapperBase.get().getPreviewSizeAsPoint();
                if (previewSize != null) {
                    newTransform(previewSize.x, previewSize.y);
                } else {
                    queueSetTransform();
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // When already detached from the window, the camera is stopped at once rather than through
        // the handler. Returning true lets TextureView release the SurfaceTexture.
        unregisterBroadcastReceiver(getActivity());
        if (!CameraWrapperBase.useCamera2()) {
            if (mWindowDetached) {
                stopCamera();
            }
            else {
                queueStopCamera();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }


    /**
     * Runs on the main looper, so camera start and stop happen on the main thread in the order the
     * messages were queued.
     */
    protected static class Camera1Handler extends android.os.Handler
    {
        private final WeakReference<Camera1SurfaceView> mState;

        Camera1Handler(Camera1SurfaceView state)
        {
            super(Looper.getMainLooper());
            mState = new WeakReference<>(state);
        }

        @SuppressLint("MissingPermission")
        public void handleMessage(Message inputMessage)
        {
            if (inputMessage != null) {
                Camera1SurfaceView state = mState.get();
                if (state != null) {

                    switch (inputMessage.what) {
                        case Msg_Start_Camera:
                            state.startCamera();
                            break;

                        case Msg_Stop_Camera:
                            state.stopCamera();
                            break;
                        case Msg_Set_Transform:
                            state.scheduleSetupSurfaceTransform();
                            break;
                        default:
                            super.dispatchMessage(inputMessage);
                            break;
                    }
                }
            }
        }
    }
}
