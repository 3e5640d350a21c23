/*
 * Drives the legacy Camera API through a singleton whose public methods only post requests to one
 * HandlerThread, so every camera call runs on that worker. The worker's handler passes each
 * request to a small state machine (closed, open, previewing) that either performs it through the
 * matching internal method or drops it. Requests posted before the worker's looper exists are
 * queued and replayed in order once the handler is built, with a one-permit semaphore keeping
 * posting and draining apart. close blocks its caller on a semaphore that the worker releases,
 * while errors and torch results go back through the UI handler given at open time.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.talbemex.dms.helpers.camerahelper.blacklist.TorchBlacklist;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

/**
 *  Helper class for interfacing with the Camera 1 APIs, for use with CameraHelper.
 */
public class CameraWrapper extends CameraWrapperBase implements Camera.AutoFocusCallback
{
	/**
	 * When true, internalOpenCamera behaves as if the device had no camera and takes the failure
	 * path.
	 */
	private static final boolean TEST_NO_CAMERA = false;

	//
	// Private Constants
	//
	private static final int CAM_BUFFERS = 3;

	// Camera worker thread messages
	private static final int MSG_START_PREVIEW      = 1;
	private static final int MSG_STOP_PREVIEW       = 2;
	private static final int MSG_SET_ROTATION       = 3;
	private static final int MSG_OPEN_CAMERA        = 4;
	private static final int MSG_CLOSE_CAMERA       = 7;
	private static final int MSG_CONFIGURE_BUFS     = 8;
	private static final int MSG_START_NORMAL_AF    = 9;
	private static final int MSG_START_CENTER_FOCUS = 10;
	private static final int MSG_SET_TORCH          = 11;
	// Camera Wrapper callback messages
	private static final int UI_MSG_TORCH_SUCCESS           = 100;
	private static final int UI_MSG_NO_CAMERA_EXCEPTION     = 101;
	private static final int UI_MSG_CAMERA_IO_EXCEPTION     = 102;
	private static final int UI_MSG_CAMERA_RUNTIME_EXCEPTION= 103;

	// Camera state machine
	private static final int State_Closed   = 0;    // Closed
	private static final int State_Open     = 1;    // Open, not previewing
	private static final int State_Started  = 2;    // Open, previewing

	// State machine operation commands
	private static final int Op_OpenCamera      = 0;
	private static final int Op_StartPreview    = 1;
	private static final int Op_SetRotation     = 2;
	private static final int Op_Configure       = 3;
	private static final int Op_StartAF         = 4;
	private static final int Op_CenterAF        = 5;
	private static final int Op_SetTorch        = 6;
	private static final int Op_StopPreview     = 7;
	private static final int Op_CloseCamera     = 8;

	//
	// Private Data
	//
	private Camera mCamera = null;
	private boolean mPreviewing = false;
	private final PreviewCallback mPreviewCallback;
	private PixelFormat mPixelFormat = null;
	private Context mContext;
	private Camera.Size mPreviewSize;
	/**
	 * A torch request is recorded in mSetTorchMode and stays pending until commitCameraParameter
	 * applies it, so a request made before the camera is open is applied at the next preview
	 * start.
	 */
	private boolean mTorchPending = false;
	private boolean mSetTorchMode = false;

    // Set while a center focus is running, so the previous focus mode can be restored afterwards
    private boolean mCenterFocusTriggered = false;
    private String mLastFocusMode;
	private static final String TAG = "CameraWrapper";
	private CameraWorkerThread mCameraThread;

	private class OpenCameraData
	{
		public SurfaceTexture surfaceTexture;
		public ViewGroup surface;
		public Handler handler;
	}

	// Camera worker thread state
    private static int mCurrentCameraOrientation = -1;
	private ViewGroup mSurfaceViewGroup = null;

	// Camera capabilities
	private boolean mCapAutoFocusSupported = false;
	private boolean mCapTorchSupported;
	private boolean mCameraCapabilitiesAvailable = false;
	private Camera.Parameters mCameraParams;

	/**
	 * Returns whatever instance create stored, without creating one.
	 */
	public static CameraWrapper get() {
		return (CameraWrapper)mThis;
	}

	/**
	 * Lazily builds the instance on first call; later calls return the same object.
	 */
	public static CameraWrapper create(Context context)
	{
		if (mThis == null) {
			mThis = new CameraWrapper();
		}
		return (CameraWrapper)mThis;
	}

	/**
	 * The worker thread starts here, so requests can be posted right after creation; any that
	 * arrive before its looper is ready wait in the pending queue.
	 */
	private CameraWrapper()
	{
		mPreviewCallback = new PreviewCallback();

		mFocusState = FocusState.Focused;

		mCameraThread = new CameraWorkerThread(this);
		mCameraThread.start();
	}

	/**
	 * Carries a request posted before the worker's handler existed, until onLooperPrepared replays
	 * it.
	 */
	private class CameraMessage
	{
		final int mMsgId;
		final Object mData;

		CameraMessage(int msgId, Object data)
		{
			mMsgId = msgId;
			mData = data;
		}
	}

	/**
	 * Owns the handler and mState; stateOperation runs only from the handler, so mState is read
	 * and written on this thread alone.
	 */
	private class CameraWorkerThread extends HandlerThread
	{
		private final CameraWrapper mWrapper;
		private final Semaphore mHandlerSemaphore;
		private final ConcurrentLinkedQueue<CameraMessage> mPendingQueue;
		private Handler mHandler;

		private int mState;

		CameraWorkerThread(CameraWrapper wrapper)
		{
			super("CameraWorkerThread");
			mWrapper = wrapper;
			mState = State_Closed;
			// One permit acting as a lock: without it a post could see a null handler and enqueue
			// just after the drain loop finished, leaving that request in the queue forever.
			mHandlerSemaphore = new Semaphore(1);
			mPendingQueue = new ConcurrentLinkedQueue<>();
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onLooperPrepared()
		{
			super.onLooperPrepared();

			try {
				// The permit is held across handler creation and the drain, so concurrent posts
				// wait until both are done.
				mHandlerSemaphore.acquire();
				mHandler = new Handler(getLooper())
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what) {
							case MSG_OPEN_CAMERA:
								stateOperation(Op_OpenCamera, msg.obj);
								break;
							case MSG_CONFIGURE_BUFS:
								stateOperation(Op_Configure, null);
								break;
							case MSG_START_PREVIEW:
								stateOperation(Op_StartPreview, null);
								break;
							case MSG_STOP_PREVIEW:
								stateOperation(Op_StopPreview, null);
								break;
							case MSG_SET_ROTATION:
								stateOperation(Op_SetRotation, msg.obj);
								break;
							case MSG_CLOSE_CAMERA:
								stateOperation(Op_CloseCamera, msg.obj);
								break;
							case MSG_START_NORMAL_AF:
								stateOperation(Op_StartAF, null);
								break;
							case MSG_START_CENTER_FOCUS:
								stateOperation(Op_CenterAF, null);
								break;
							case MSG_SET_TORCH:
								stateOperation(Op_SetTorch, msg.obj);
								break;

							default:
								super.dispatchMessage(msg);
								break;
						}
					}
				};
				// empty pending message queue
				CameraMessage msg;
				// Replays in FIFO order, so an open queued before a start preview still runs
				// first.
				while((msg = mPendingQueue.poll()) != null) {
					mHandler.obtainMessage(msg.mMsgId, msg.mData).sendToTarget();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} finally {
				mHandlerSemaphore.release();
			}
		}

		/**
		 * For example, Op_StartAF while Closed or Open is ignored, and Op_CloseCamera while
		 * Started is ignored, so preview must be stopped before close takes effect; torch requests
		 * are accepted in every state.
		 */
		private void stateOperation(int cmd, @Nullable Object obj) {
			boolean opComplete = false;
			switch(mState) {
				case State_Closed:
					switch(cmd){
						case Op_OpenCamera:
							if (obj != null) {
								OpenCameraData data = (OpenCameraData)obj;
								opComplete = mWrapper.internalOpenCamera(data.surfaceTexture, data.surface, data.handler);
								// A failed open leaves the state Closed, so a later open request
								// can try again.
								mState = opComplete ? State_Open : mState;
							}
							break;
						case Op_SetTorch:
							if (obj != null) {
								// With no camera, internalSetTorch only records the request; it
								// stays pending until a preview starts.
								mWrapper.internalSetTorch((boolean)obj);
							}
							break;
						case Op_Configure:
						case Op_StartPreview:
						case Op_SetRotation:
						case Op_CloseCamera:
						case Op_StopPreview:
						case Op_StartAF:
						case Op_CenterAF:
							break;
						default:
					}
					break;
				case State_Open:
					switch(cmd){
						case Op_SetRotation:
							if (obj != null) {
								mWrapper.internalSetRotationToMatchScreen();
							}
							break;
						case Op_StartPreview:
							mWrapper.internalStartPreview();
							// The state becomes Started whatever internalStartPreview did,
							// including when it caught an exception.
							mState = State_Started;
							break;
						case Op_SetTorch:
							if (obj != null) {
								mWrapper.internalSetTorch((boolean)obj);
							}
							break;
						case Op_CloseCamera:
							// The semaphore is handed to internalClose, which releases it once the
							// camera is released.
							if (obj != null) {
								Semaphore s = (Semaphore)obj;
								mWrapper.internalClose(s);
								mState = State_Closed;
								opComplete = true;
							}
							break;
						case Op_StartAF:
						case Op_CenterAF:
						case Op_OpenCamera:
						case Op_StopPreview:
						case Op_Configure:
							break;
						default:
					}
					break;
				case State_Started:
					switch(cmd) {
						case Op_SetRotation:
							if (obj != null) {
								mWrapper.internalSetRotationToMatchScreen();
							}
							break;
						case Op_StartPreview:
						case Op_OpenCamera:
						case Op_CloseCamera:
							break;
						case Op_Configure:
							mWrapper.internalConfigureCameraBuffers();
							break;
						case Op_StopPreview:
							mWrapper.internalStopPreview();
							mState = State_Open;
							break;
						case Op_StartAF:
							mWrapper.internalTriggerAutoFocus();
							break;
						case Op_CenterAF:
							mWrapper.internalTriggerCenterFocus();
							break;
						case Op_SetTorch:
							if (obj != null) {
								mWrapper.internalSetTorch((boolean)obj);
							}
							break;
						default:
					}
					break;
				}
			// an unhandled close request must still release the waiting caller
			if (!opComplete && cmd == Op_CloseCamera) {
				// Example: close while Started is not handled, so this release lets the blocked
				// caller return while the camera remains open and previewing.
				Semaphore s = (Semaphore)obj;
				if (s != null) {
					s.release();
				}
			}
		}

		/**
		 * Takes the same permit as onLooperPrepared, so each request is either sent straight to
		 * the handler or queued before the drain runs.
		 */
		private void postMessageToHandler(int msgId, Object data) {
			try {
				mHandlerSemaphore.acquire();
				if (mHandler != null) {
					mHandler.obtainMessage(msgId, data).sendToTarget();
				} else {
					mPendingQueue.add(new CameraMessage(msgId, data));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mHandlerSemaphore.release();
			}

		}

		void startPreview() {
			postMessageToHandler(MSG_START_PREVIEW, null);
		}

		void stopPreview() {
			postMessageToHandler(MSG_STOP_PREVIEW, null);
		}

		void configureCameraBuffers() {
			postMessageToHandler(MSG_CONFIGURE_BUFS, null);
		}

		void close(Semaphore closeSemaphore) {
			// drop pending start and open requests before closing
			try {
				// Removes start and open requests still waiting in the handler so they do not run
				// around the close; if the handler is not built yet this throws, is caught, and
				// queued requests are replayed as usual.
				mHandler.removeMessages(MSG_START_PREVIEW);
				mHandler.removeMessages(MSG_OPEN_CAMERA);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			postMessageToHandler(MSG_CLOSE_CAMERA, closeSemaphore);
		}

		void open(OpenCameraData data) {
			postMessageToHandler(MSG_OPEN_CAMERA, data);
		}

		void setRotationToMatchScreen() {
			// The Boolean only satisfies the non-null check in stateOperation; the rotation itself
			// comes from the camera info.
			postMessageToHandler(MSG_SET_ROTATION, Boolean.TRUE);
		}

		void triggerAutoFocus() {
			postMessageToHandler(MSG_START_NORMAL_AF, null);
		}

		void triggerCenterFocus() {
			postMessageToHandler(MSG_START_CENTER_FOCUS, null);
		}

		void setTorch(boolean torch) {
			// Autoboxed here and cast back to boolean in stateOperation.
			postMessageToHandler(MSG_SET_TORCH, torch);
		}
	}

	@Override
	public int getOrientation() {
		// -1 until a display orientation has been applied, and again after close.
		return mCurrentCameraOrientation;
	}

	@Override
	public int getSensorToDeviceRotation(int orientation) {
		// Returns 0 for every orientation argument.
		return 0;
	}

	@Override
	public int getPreviewFormat() {
		// Queries the camera directly on the calling thread, so it needs an open camera.
		return mCamera.getParameters().getPreviewFormat();
	}

	@Override
	public boolean isTorchSupported() {
		boolean torchSupported = mCapTorchSupported;
		// Before an open has captured capabilities, falls back to evaluating the cached parameters
		// if any exist.
		if (!mCameraCapabilitiesAvailable && null != mCameraParams){
			torchSupported = isTorchSupported(mCameraParams);
		}
		return torchSupported;
	}

	@Override
	@SuppressLint("MissingPermission")
	@RequiresPermission(Manifest.permission.CAMERA)
	public boolean startPreview()
	{
		mCameraThread.startPreview();
		// Returns true at once; the preview is started later on the worker and its outcome is not
		// reflected here.
		return true;
	}

	@Override
	@RequiresPermission(Manifest.permission.CAMERA)
	public void stopPreview()
	{
		mCameraThread.stopPreview();
	}

	@RequiresPermission(Manifest.permission.CAMERA)
	public void configureCameraBuffers()
	{
		mCameraThread.configureCameraBuffers();
	}

	@Override
	@RequiresPermission(Manifest.permission.CAMERA)
	public void close(String path)
	{
		final Semaphore closeSemaphore = new Semaphore(0);
		mCameraThread.close(closeSemaphore);

		try {
			// Blocks the caller until the worker releases the semaphore, either after releasing
			// the camera or because the close request was not handled.
			closeSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "Wait for close complete");
	}

	@Override
	void release()
	{
		super.release();
		if (mCameraThread != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// quitSafely lets messages already due be handled before the looper stops;
				// mCameraThread is null afterwards, so no request methods may be called after
				// release.
				mCameraThread.quitSafely();
			} else {
				mCameraThread.quit();
			}
			mCameraThread.interrupt();
			mCameraThread = null;
		}
	}

	@Deprecated
	@RequiresPermission(Manifest.permission.CAMERA)
	public void open(final Activity activity, final SurfaceTexture surfaceTexture, final int bufSizeX, final int bufSizeY,
			final ViewGroup surface, int sensorRotation, Handler uiHandler)
	{
		// Same path as the three-argument open; only the texture, view group and handler travel to
		// the worker.
		OpenCameraData data = new OpenCameraData();
		data.surfaceTexture = surfaceTexture;
		data.surface = surface;
		data.handler = uiHandler;
		mCameraThread.open(data);
	}

	@RequiresPermission(Manifest.permission.CAMERA)
	public void open(SurfaceTexture surfaceTexture, ViewGroup surface, Handler uiHandler)
	{
		OpenCameraData data = new OpenCameraData();
		data.surfaceTexture = surfaceTexture;
		data.surface = surface;
		data.handler = uiHandler;
		mCameraThread.open(data);
	}

	@Deprecated
	@RequiresPermission(Manifest.permission.CAMERA)
	public void setRotationToMatchScreen(Activity activity, int width, int height, int rotation)
	{
			// The rotation is computed on the worker from the camera info, not from these
			// arguments.
			mCameraThread.setRotationToMatchScreen();
	}

	@Override
	@RequiresPermission(Manifest.permission.CAMERA)
	public void triggerAutoFocus()
	{
		mCameraThread.triggerAutoFocus();
	}

	@Override
	@RequiresPermission(Manifest.permission.CAMERA)
	public void triggerCenterFocus() {
		mCameraThread.triggerCenterFocus();
	}

	@Override
	@RequiresPermission(Manifest.permission.CAMERA)
	public void setTorch(boolean on)
	{
		mCameraThread.setTorch(on);
	}

	@Override
	@SuppressLint("MissingPermission")
	@RequiresPermission(Manifest.permission.CAMERA)
	public boolean isTorchOn()
	{
		boolean on = false;

		try {
			// Reads the cached parameters rather than the camera, so it reports the flash mode
			// last fetched or committed, and false while closed.
			Camera.Parameters params = mCameraParams;
			if (params != null) {
				String mode = params.getFlashMode();
				if (mode != null && !mode.isEmpty()) {
					on = mode.compareToIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH) == 0;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.IsTorchOn", e);
		}
		return on;
	}

	@SuppressLint("MissingPermission")
	@RequiresPermission(Manifest.permission.CAMERA)
	public Camera.Parameters getCachedParameters() {
		// Null while the camera is closed; the worker replaces this object whenever it refreshes
		// parameters.
		return mCameraParams;
	}

	@SuppressLint("MissingPermission")
	@RequiresPermission(Manifest.permission.CAMERA)
	public Camera.Size getPreviewSize() {
		// Needs cached parameters, so only valid while the camera is open.
		return mCameraParams.getPreviewSize();
	}


    @Nullable
    @Override
    public Point getPreviewSizeAsPoint() {
	    // Null while closed, so callers can detect that no preview size is known.
	    if (null == mCameraParams) {
	        return null;
        }
	    return new Point(mCameraParams.getPreviewSize().width, mCameraParams.getPreviewSize().height);
    }

	@WorkerThread
	private void internalSetRotationToMatchScreen() {
		if (null == mCamera) {
			return;
		}

		Log.v(TAG, "CT: internalSetRotationToMatchScreen");


		int cameraRotation = 0;

		Camera.CameraInfo info =
				new Camera.CameraInfo();
		// Uses camera id 0, the same camera internalOpenCamera opens.
		Camera.getCameraInfo(0, info);

		// With cameraRotation fixed at 0 this is the sensor orientation normalised to 0..359, e.g.
		// orientation 90 gives (90 - 0 + 360) % 360 = 90.
		int rotation = (info.orientation - cameraRotation + 360) % 360;

		// setDisplayOrientation is only called on the first application or when the value changes.
		if (mCurrentCameraOrientation == -1 || rotation != mCurrentCameraOrientation) {
            mCamera.setDisplayOrientation(rotation);
            mCurrentCameraOrientation = rotation;
        }
	}

	@Override
	protected boolean isCamera2WrapperObject() {
		return false;
	}

	/**
	 * Torch counts as supported only if FLASH_MODE_TORCH is listed and the device model passes
	 * TorchBlacklist; any exception from the parameters yields false.
	 */
	private boolean isTorchSupported(Camera.Parameters params)
	{
		Log.v(TAG, "CT: internalIsTorchSupported");
		try {
			List<String> flashmodes = params.getSupportedFlashModes();
			if (flashmodes == null) {
				return false;
			}
			if (!flashmodes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return TorchBlacklist.isSupported(android.os.Build.MODEL);
	}

	@WorkerThread
	private void commitCameraParameter()
	{
		Log.v(TAG, "CT: commitCameraParameters");
		// If the camera is missing, parameters cannot be read or setParameters throws,
		// mTorchPending stays true and the next internalStartPreview tries again.
		if (mTorchPending) {
			try {
				if (mCamera != null) {
					Camera.Parameters params = internalGetParameters();
					if (params != null) {
						if (mSetTorchMode) {
							Log.v(TAG, "Setting flash mode to FLASH_MODE_TORCH");
							params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						} else {
							Log.v(TAG, "Setting flash mode to FLASH_MODE_OFF");
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}
						
						// Autofocus is cancelled before the new flash mode is applied.
						mCamera.cancelAutoFocus();
						mCamera.setParameters(params);
						// The UI is told only after setParameters succeeded, and the cache then
						// holds the committed parameters.
						if (mUIHandler != null) {
							mUIHandler.sendEmptyMessage(UI_MSG_TORCH_SUCCESS);
						}
						mTorchPending = false;
						mCameraParams = params;
					}
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to set camera parameters");
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("MissingPermission")
	private static boolean thereIsCamera(Context context)
	{
		// API 17 and later use FEATURE_CAMERA_ANY; older levels defer to
		// CameraHelper.deviceHasCamera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
		else
			return CameraHelper.deviceHasCamera();
	}

	@WorkerThread
	private boolean internalOpenCamera(SurfaceTexture surfaceTexture, ViewGroup surface, Handler uiNotifyHandler) {
		mSurfaceViewGroup = surface;
		// A second open reports success without touching the camera, so the state machine still
		// moves to Open.
		if (null != mCamera) {
			Log.e(TAG, "Attempting to open camera that is already open.");
			return true;
		}

		mUIHandler = uiNotifyHandler;

		try {
			// A missing camera or the test flag goes through the same failure path as an open that
			// never succeeds.
			if (TEST_NO_CAMERA || !thereIsCamera(CameraInitProvider.getAppContext())) {
				throw new RuntimeException();
			}
			// retry a few times in case the camera is still held elsewhere
			for (int i = 0; i < 3; i++) {
				try {
					mCamera = Camera.open(0);
				} catch (Exception e) {
				}

				if (mCamera != null) {
					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			if (mCamera == null) {
				throw new RuntimeException();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Couldn't acquire camera");
			mCapTorchSupported = false;
			uiNotifyHandler.obtainMessage(UI_MSG_NO_CAMERA_EXCEPTION).sendToTarget();
			return false;
		}

		Camera.Parameters params = mCamera.getParameters();

		// mCameraHelperObject may change the parameters before continuing-picture focus is added
		// if the camera supports it.
		params = mCameraHelperObject.configureCamera(0, params);

		if (isFocusModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		// The pixel format info is kept for sizing callback buffers in
		// internalConfigureCameraBuffers.
		mPixelFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), mPixelFormat);

		mCamera.setParameters(params);

		try {
			// Set in a separate commit so a camera that rejects this key keeps the parameters
			// already applied above.
			params.set("denoise", "denoise-off");
			mCamera.setParameters(params);
		} catch (Throwable t) {
			Log.e(TAG, "Exception while setting denoise parameter, ignoring the exception & continuing", t);
		}

		internalSetRotationToMatchScreen();

		try {
			mCamera.stopPreview();
			mCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException e) {
			// The error is reported only if the failing texture is still the current one; in every
			// case the camera is released and the open state reset.
			if (isCurrentTexture(surfaceTexture)) {
				uiNotifyHandler.obtainMessage(UI_MSG_CAMERA_IO_EXCEPTION).sendToTarget();
				if (null != mCameraHelperObject) {
					mCameraHelperObject.onError(CameraHelper.CameraError.Error_IO_Exception);
				}
				e.printStackTrace();
			} else {
				Log.v(TAG, "********* texture doesn't match");
			}
			mCamera.release();
			mCamera = null;
			mCurrentCameraOrientation = -1;
			mCameraParams = null;
			return false;
		}

		// Re-reads parameters after the commits so the cached format, size and capabilities
		// reflect what the camera accepted.
		Camera.Parameters initParams = internalGetParameters();
		mPreviewFormat = initParams.getPreviewFormat();
		mPreviewSize = initParams.getPreviewSize();
		mCapAutoFocusSupported = isAutoFocusSupported();
		mCapTorchSupported = isTorchSupported(initParams);
		mCameraCapabilitiesAvailable = true;
		mCameraParams = initParams;

		// Listeners run on the worker thread while the list is locked.
		synchronized (mCameraListeners) {
			for (CameraNotify cl : mCameraListeners) {
				try {
					cl.onCameraAvailable();
				} catch (Exception e) {
					// Make sure any one listener doesn't prevent execution of other listeners
				}
			}
		}

		return true;
	}

	@WorkerThread
	private void internalClose(@NonNull Semaphore closeSemaphore) {
		// The semaphore is released only when a camera was actually released here.
		if (mCamera != null) {
			try {
				mCamera.cancelAutoFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
			
			mSurfaceViewGroup = null;
			mCurrentCameraOrientation = -1;
			mCameraParams = null;
            closeSemaphore.release();
		} else {
			Log.v(TAG, "Camera is already closed");
		}
	}

	@WorkerThread
	private void internalStartPreview() {
		// Guarded by mPreviewing so a repeated start does nothing; a torch request recorded before
		// preview is committed right after starting.
		if (null != mCamera && !mPreviewing) {
			try {
				mCamera.startPreview();
				mPreviewing = true;
				if (mTorchPending) {
					commitCameraParameter();
				}
			} catch (RuntimeException e) {
				// On failure mPreviewing stays false and the UI handler is told.
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(UI_MSG_CAMERA_RUNTIME_EXCEPTION).sendToTarget();
				}
				e.printStackTrace();
			}
		}
	}

	@WorkerThread
	private void internalConfigureCameraBuffers() {
		// Buffers are configured only while previewing, which matches the Started-only handling in
		// stateOperation.
		if (mCamera == null || !mPreviewing) {
			return;
		}

		mPreviewCallback.setPreviewData(mPreviewFormat, mPreviewSize);
		// Bytes per frame; e.g. 640x480 at 12 bits per pixel gives 640 * 480 * 12 / 8 = 460800
		// bytes.
		final int msgBufSize = mPreviewSize.width * mPreviewSize.height * mPixelFormat.bitsPerPixel / 8;
		int allocatedBuffersCount = 0;

		for (int i = 0; i < CAM_BUFFERS; i++) {
			byte[] buf = null;
			try {
				buf = new byte[msgBufSize];
			} catch (OutOfMemoryError e) {
				// An allocation failure skips that buffer after asking for garbage collection, so
				// fewer than three buffers may be queued.
				System.gc();
			}
			if (buf != null) {
				mCamera.addCallbackBuffer(buf);
				allocatedBuffersCount++;
			}
		}
		if (allocatedBuffersCount != 0) {
			mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
		} else {
			// no buffer could be allocated, fall back to the non-buffered callback
			mCamera.setPreviewCallback(mPreviewCallback);
		}
	}

	@WorkerThread
	private void internalStopPreview() {
		// Stopping also clears the preview callback and any torch request, so a torch setting is
		// not reapplied at the next start.
		if (null != mCamera && mPreviewing) {

			try {
				mCamera.cancelAutoFocus();
			} catch (Exception e) {
				Log.v(TAG, "Caught exception while stopping auto-focus. Ignoring it and moving on.");
			}
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mPreviewing = false;
			mSetTorchMode = false;
			mTorchPending = false;
		}
	}

	@WorkerThread
	private Camera.Parameters internalGetParameters()
	{
		try{
			// Refreshes mCameraParams as a side effect; returns null when there is no camera or
			// the read throws.
			if (null == mCamera) {
				return null;
			}
			mCameraParams = mCamera.getParameters();
			return mCameraParams;
		} catch (Exception e) {
			return null;
		}
	}

	@WorkerThread
	private void internalSetTorch(boolean on) {
		// Records the request and tries to commit it at once; commitCameraParameter leaves it
		// pending if it cannot apply it.
		mSetTorchMode = on;
		mTorchPending = true;
		commitCameraParameter();
	}

	@WorkerThread
	private boolean isAutoFocusSupported() {
		return isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	@WorkerThread
	private boolean isFocusModeSupported(@NonNull String mode) {
		// False when there is no camera, the mode list is null or empty, or reading it throws.
		try {
			if (null != mCamera) {
				Camera.Parameters params = internalGetParameters();
				if (null != params) {
					List<String> focusModes;
					focusModes = params.getSupportedFocusModes();
					if (focusModes != null && focusModes.size() > 0) {
						return focusModes.contains(mode);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.isFocusModeSupported", e);
		}
		return false;
	}

	@WorkerThread
	private void internalTriggerAutoFocus() {
		try {
			// Does nothing unless the camera reported FOCUS_MODE_AUTO at open; the result arrives
			// in onAutoFocus.
			if (mCapAutoFocusSupported && mCamera != null) {
				mCamera.cancelAutoFocus();
				mCamera.autoFocus(this);
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.TriggerAutoFocus", e);
		}
	}

	@WorkerThread
	private void internalTriggerCenterFocus() {
		try {
			if (mCapAutoFocusSupported && mCamera != null) {
				mCamera.cancelAutoFocus();
				// Example: in continuous-picture mode, that mode is saved, auto mode is set and a
				// single autofocus runs; onAutoFocus restores the saved mode.
				mCenterFocusTriggered = true;

				mCameraParams = mCamera.getParameters();
				mLastFocusMode = mCameraParams.getFocusMode();
				internalSetFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

				mCamera.autoFocus(this);
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.TriggerAutoFocus", e);
		}
	}

	@WorkerThread
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			if (mCamera != null) {
				Log.v(TAG, "onAutoFocus, result: " + success);
				mCamera.cancelAutoFocus();
				// After a center focus, the saved mode is restored and autoFocus runs again; that
				// second callback finds the flag cleared and only cancels.
				if (mCenterFocusTriggered) {
					mCenterFocusTriggered = false;
					internalSetFocusMode(mLastFocusMode);
					mCamera.autoFocus(this);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.onAutoFocus", e);
		}
	}

	@WorkerThread
	private void internalSetFocusMode(@NonNull String mode) {
		try {
			// Unsupported modes, including a null saved mode, leave the camera unchanged.
			if (isFocusModeSupported(mode) && null != mCamera) {
				Camera.Parameters params = internalGetParameters();
				if (params != null) {
					params.setFocusMode(mode);
					mCamera.setParameters(params);
					mCameraParams = params;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "CameraWrapper.SetFocusMode", e);
		}
	}
}
