/*
 * Shows a live camera preview in a TextureView using the Camera2 wrapper when
 * CameraWrapperBase.useCamera2() is true, and otherwise defers to the Camera1 superclass. The
 * wrapper hands preview and RAW images to two receivers, which post the work onto a dedicated
 * HandlerThread. There each image is copied out and closed at once. YUV frames then go straight to
 * the camera helper, while RAW frames go into the shared FrameQueue, whose pooled buffers come
 * back through returnFrame. Starting and stopping the camera also restarts the ReaderWorkerThread
 * and resets the queue, and surface-texture and visibility callbacks start or stop the preview.
 */
package com.talbemex.dms.helpers.camerahelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2SurfaceView extends Camera1SurfaceView implements TextureView.SurfaceTextureListener {
  private static final String TAG = Camera2SurfaceView.class.getName();

  private Camera2Wrapper mPreviewer;
  private Surface mSurface = null;
  /**
   * Filled in place on each YUV420P frame: planes created on the first frame are overwritten by
   * copy on later ones.
   */
  private ImagePlane[] mYuvPlanes = new ImagePlane[3]; // structure for conversion.

  private Handler mFrameHandler;
  private HandlerThread mFrameThread;

  private ReaderWorkerThread<ImageData> mReaderThread = null;
  private FrameQueue<ImageData> mQueueRAW = null;

  private BufferPool poolRAW = null;

  /**
   * Milliseconds stopReaderThread waits for the reader thread to finish.
   */
  private static final int THREAD_DELAY_TIME = 500;

  /**
   * Does nothing in the layout editor, and only initializes when Camera2 is selected and a camera
   * object exists; otherwise mInitialized stays false so initializeSurface can call it again
   * later.
   */
  private void setup() {
    if (isInEditMode())
      return;

    if (CameraWrapperBase.useCamera2()) {
      if (haveCameraObject()) {
        setSurfaceTextureListener(this);

        // FrameQueue is a process-wide instance, so the reader thread and onPreviewFrameRAW work
        // on the same queue.
        mQueueRAW = (FrameQueue<ImageData>) FrameQueue.getInstance();

        startReaderThread();

        mInitialized = true;
      }
    }
  }

  private void startReaderThread() {
    mReaderThread = new ReaderWorkerThread<>();
    mReaderThread.start();
  }

  /**
   * Signals the reader, then waits at most THREAD_DELAY_TIME; join returns quietly on timeout, so
   * the catch only covers interruption, and the reference is dropped either way.
   */
  private void stopReaderThread() {
    if(mReaderThread != null) {
      mReaderThread.stopReader();
      try {
        Log.v(TAG, "Waiting for reader thread to exit");
        mReaderThread.join(THREAD_DELAY_TIME);
      } catch (InterruptedException e) {
        Log.v(TAG, "Join timed out waiting for Reader thread to exit.");
      }
      finally {
        Log.v(TAG, "Reader thread wait complete, continuing");
        mReaderThread = null;
      }
    }
  }

  public Camera2SurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public Camera2SurfaceView(Context context) {
    super(context);
    setup();
  }

  @Override
  public void initializeSurface() {
    super.initializeSurface();
    if (!mInitialized) {
      setup();
    }
  }

  @Override
  @SuppressLint("MissingPermission")
  public synchronized boolean startCamera() {
    if (CameraWrapperBase.useCamera2()) {
      if (mReaderThread != null) {
        stopReaderThread();
      }

      mQueueRAW.reset();

      if (!startPreview()) {
        mForceUseOfCamera1Api = true;
        return super.startCamera(); // Try the Camera1 API instead
      }

      startReaderThread();

      return true;
    }
    return super.startCamera();
  }

  @SuppressLint("MissingPermission")
  @Override
  public synchronized void stopCamera() {
    if (CameraWrapperBase.useCamera2()) {
      stopReaderThread();
      mQueueRAW.reset();
      stopPreview();
    } else {
      super.stopCamera();
    }
  }

  @Override
  public boolean isCameraRunning() {
    return mCameraRunning;
  }

  /**
   * Packs the three planes into the wrapper's conversion buffer and returns its backing array.
   */
  private byte[] packYVU(Image img) {
    int height = img.getHeight();
    int width = img.getWidth();

    ByteBuffer conversionBuffer = Camera2Wrapper.get().getConversionBuffer(width, height);
    conversionBuffer.clear();
    Image.Plane planes[] = img.getPlanes();
    int pixelStride = planes[1].getPixelStride();
    int rowStride = planes[1].getRowStride();
    // A chroma row stride smaller than the image width means chroma rows hold half-width samples;
    // for example width 640 with stride 320 gives widthUV 320.
    int widthUV = rowStride < width ? width / 2 : width;
    // Chroma row count comes from the buffer size; for example a capacity of 153600 at a row
    // stride of 640 gives 240 rows.
    int heightUV = planes[1].getBuffer().capacity() / planes[1].getRowStride();
    Planar.packYvuInterleaved(conversionBuffer.flip(), planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), width, height, widthUV, heightUV, pixelStride, rowStride);

    return conversionBuffer.array();
  }

  /**
   * CameraHelperAdvance receives the whole ImageData; other helpers need mImageData to be a
   * byte[], which holds for frames built from packYVU.
   */
  private synchronized void onPreviewFrameYVU(CameraHelperAdaptive helper, ImageData d) {
    if (helper instanceof CameraHelperAdvance) {
      CameraHelperAdvance h = (CameraHelperAdvance) helper;
      h.onPreviewFrame(d);
    } else {
      helper.onPreviewFrame((byte[]) d.mImageData, d.mWidth, d.mHeight);
    }
  }

  /**
   * pushFrame may hand back a displaced frame, whose pooled planes are returned at once; frames
   * the consumer has finished with are then drained from mReturnFrames back into the pool.
   */
  private synchronized void onPreviewFrameRAW(CameraHelperAdaptive helper, ImageData d) {
    ImageData returned = mQueueRAW.pushFrame(d);

    if (returned != null) {
      returnFrame(returned);
    }

    while ((returned = mQueueRAW.mReturnFrames.poll()) != null) {
      returnFrame(returned);
    }
  }

  private void returnFrame(ImageData data) {
    if (poolRAW != null) {
      poolRAW.returnBuffer((ImagePlane[]) data.mImageData);
    }
  }

  /**
   * The pool is created lazily with the capacity of the first RAW frame, and later capacities do
   * not resize it; any format other than SENSOR_RAW gets null.
   */
  ImagePlane[] requestRawBuffer(HelperCaptureFormat format, int capacity) {
    ImagePlane[] data = null;
    if (format == HelperCaptureFormat.SENSOR_RAW) {
      if (poolRAW == null) {
        poolRAW = new BufferPool(capacity);
      }
      data = poolRAW.getBuffer();
    }
    return data;
  }

  /**
   * A null wrapper returns false, which startCamera turns into a Camera1 fallback; the return
   * value is the wrapper's own startPreview result, also stored in mCameraRunning.
   */
  private boolean startPreview() {
    Log.v(TAG, "SURF: startPreview");

    mPreviewer = Camera2Wrapper.get();

    if (mPreviewer == null)
      return false;

    mPreviewer.setCameraListener(mNotify);

    // The frame thread is created once and reused across restarts until stopPreview quits it.
    if (mFrameThread == null) {
      mFrameThread = new HandlerThread(TAG);
      mFrameThread.start();
      mFrameHandler = new Handler(mFrameThread.getLooper());
    }

    mPreviewer.setSurface(mSurface);

    final CameraHelperAdaptive helper = (CameraHelperAdaptive) Camera2Wrapper.get().getCameraObject();

    Camera2ImageReceiver mPreviewReceiver = new Camera2ImageReceiver(mPreviewer.getMaxImageBuffers()) {
      @Override
      public void receiveImage(final Image image, final HelperCaptureFormat format, final CaptureResult meta) {
        // Once stopPreview clears mFrameHandler, images arriving late are no longer posted.
        if (image != null && mFrameHandler != null) {
          mFrameHandler.post(new Runnable() {
            @Override
            public void run() {
              // Ensures the image is closed and the in-progress count released exactly once,
              // including when getPlanes or the copy throws IllegalStateException before the
              // normal close.
              boolean released = false;
              try {
                addInProgress();
                Image.Plane[] planes = image.getPlanes();
                int stride = planes[0].getRowStride();
                int width = image.getWidth();
                int height = image.getHeight();

                if (format == HelperCaptureFormat.YUV420P) {
                  for (int i = 0; i < planes.length; ++i) {
                    if (mYuvPlanes[i] != null)
                      mYuvPlanes[i].copy(planes[i]);
                    else
                      mYuvPlanes[i] = new ImagePlane(planes[i]);
                  }
                  ImageData d = new ImageData<>(mYuvPlanes, width, height, stride, format, false);
                  // Closing before delivery hands the camera buffer back while the helper works on
                  // the copied data.
                  image.close();
                  releaseInProgress();
                  released = true;
                  onPreviewFrameYVU(helper, d);
                } else {
                  byte[] yuvBytes = packYVU(image);
                  image.close();
                  releaseInProgress();
                  released = true;

                  if (yuvBytes != null) {
                    ImageData d = new ImageData<>(yuvBytes, width, height, stride, format, false);
                    onPreviewFrameYVU(helper, d);
                  }
                }
              } catch (IllegalStateException e) {
                e.printStackTrace();
              } finally {
                if (!released) {
                  image.close();
                  releaseInProgress();
                }
              }
            }
          });
        }
      }

      @Override
      public boolean canProcess() {
        return true;
      }
    };

    Camera2ImageReceiver mRawReceiver = new Camera2ImageReceiver(mPreviewer.getMaxImageBuffers()) {

      // Counts calls to canProcess so that only some RAW frames are accepted.
      int skipCounter = 0;

      @Override
      public void receiveImage(final Image image, final HelperCaptureFormat format, final CaptureResult meta) {
        if (image != null && mFrameHandler != null) {
          mFrameHandler.post(new Runnable() {
            @Override
            public void run() {
              boolean released = false;
              try {
                addInProgress();
                ImageData rdata;
                // Draining returned frames first lets this frame reuse a buffer the consumer has
                // just released.
                while ((rdata = mQueueRAW.mReturnFrames.poll()) != null) {
                  returnFrame(rdata);
                }

                Image.Plane[] planes = image.getPlanes();
                int stride = planes[0].getRowStride();
                int width = image.getWidth();
                int height = image.getHeight();

                int capacity = planes[0].getBuffer().capacity();
                ImagePlane[] buffer = requestRawBuffer(format, capacity);

                if (format == HelperCaptureFormat.SENSOR_RAW && buffer != null) {
                  for (int i = 0; i < planes.length; ++i) {
                    if (buffer[i] != null)
                      buffer[i].copy(planes[i]);
                    else
                      buffer[i] = new ImagePlane(planes[i]);
                  }
                }

                image.close();
                releaseInProgress();
                released = true;

                // A null buffer, as for any non-RAW format, drops the frame after the image has
                // been closed.
                if (buffer != null) {
                  ImageData d = new ImageData<>(buffer, width, height, stride, HelperCaptureFormat.SENSOR_RAW, false);
                  d.mCaptureMeta = meta;
                  onPreviewFrameRAW(helper, d);
                }
              } catch (IllegalStateException e) {
                e.printStackTrace();
              } finally {
                if (!released) {
                  image.close();
                  releaseInProgress();
                }
              }
            }
          });
        }
      }

      // Accepts when the counter before incrementing is a multiple of 3: calls 0 and 3 pass, 1, 2,
      // 4 and 5 are skipped.
      @Override
      public boolean canProcess() {
        // Keep from getting flooded with RAW frames...
        return 0 == skipCounter++ % 3;
      }
    };

    mPreviewer.setImageReceiver(mPreviewReceiver, mRawReceiver);
    mCameraRunning = mPreviewer.startPreview();

    return mCameraRunning;
  }

  /**
   * Stops the wrapper and clears the handler so receivers post nothing more; quitSafely lets frame
   * tasks already due finish before the thread ends.
   */
  private void stopPreview() {
    Log.v(TAG, "SURF: stopPreview");

    if (mPreviewer != null) {
      mPreviewer.stopPreview();
      mPreviewer.removeCameraListener(mNotify);
    }
    if (mFrameHandler != null) {
      final Handler holdHandler = mFrameHandler;
      if (holdHandler != null) {
        holdHandler.post(new Runnable() {
          @Override
          public void run() {
            try {
              holdHandler.removeCallbacks(this);
            } catch (Exception e) {
            }
          }
        });
      }
      mFrameHandler = null;
    }
    if (mFrameThread != null) {
      mFrameThread.quitSafely();
      mFrameThread = null;
    }
    mCameraRunning = false;
  }

  /**
   * The Surface wraps the new texture for Camera2, and a preview starts only if none is running;
   * mCameraSuccess records whether that Camera2 start worked, which gates onVisibilityChanged.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    super.onSurfaceTextureAvailable(surface, width, height);
    mCameraSuccess = false;
    mSurface = new Surface(surface);
    if (!mCameraRunning) {
      if (CameraWrapperBase.useCamera2()) {
        if (startPreview()) {
          Log.i(TAG, "Using Camera2 API");
          mCameraSuccess = true;
        }
      }
    }
    mIsSurfaceDestroyed = false;
  }

  /**
   * Under Camera2 this returns true, telling TextureView to release the texture; the Surface
   * wrapper is released here and the destroyed flag blocks visibility-driven restarts.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    boolean retVal = super.onSurfaceTextureDestroyed(surface);
    if (CameraWrapperBase.useCamera2()) {
      if (null != mPreviewer) {
        mPreviewer.stopPreview();
      }
      retVal = true;
    }
    if (mSurface != null) {
      mSurface.release();
      mSurface = null;
    }
    mCameraRunning = false;
    mIsSurfaceDestroyed = true;
    return retVal;
  }

  private boolean mIsSurfaceDestroyed;

  /**
   * Restarts or stops the preview as the view is shown or hidden, but only after a successful
   * Camera2 start and while the surface exists.
   */
  @SuppressLint("MissingPermission")
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (!mCameraSuccess) return;
    if (mIsSurfaceDestroyed) return;
    // Any value other than View.VISIBLE stops the preview.
    if (View.VISIBLE == visibility) {  // view is VISIBLE
      if (!mCameraRunning) {
        if (CameraWrapperBase.useCamera2()) {
          startPreview();
        } else {
          super.startCamera();
        }
      }
    } else {     // view is either INVISIBLE or GONE
      if (mCameraRunning) {
        if (CameraWrapperBase.useCamera2()) {
          stopPreview();
        } else {
          super.stopCamera();
        }
      }
    }
  }
}
