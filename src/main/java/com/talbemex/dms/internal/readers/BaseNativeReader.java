/*
 * Shared base for native frame readers: it holds reader identity, the requested symbology mask, a
 * payload cache, the read region and the last error, and it hands each frame to the subclass's
 * processImageInternal. initialize must run before frames arrive, because it registers the reader
 * with the Scheduler to get the PerformanceTracker that shouldProcessFrame relies on. In async
 * mode, initialize also starts a worker thread: processImage places a frame in a single slot, the
 * worker reads it, and callers collect the latest result through getReadResult. The frame-in-use
 * semaphore set by setFrameInUseSemaphore is released after each read or dropped frame.
 * uninitialize unregisters the reader and stops the worker.
 */
package com.talbemex.dms.internal.readers;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.talbemex.dms.helpers.camerahelper.CameraWrapperBase;
import com.talbemex.dms.helpers.camerahelper.HelperCaptureFormat;
import com.talbemex.dms.helpers.camerahelper.ImageData;
import com.talbemex.dms.internal.scheduler.PerformanceTracker;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.internal.utility.FrameRateCalc;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.PayloadCache;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class BaseNativeReader
{
	private static final String TAG = "BaseNativeReader";
	private final String mReaderName;
	private final Scheduler.ReaderType mReaderType;
	private final PayloadCache mCache;
	protected CaptureFormat mCaptureFormat;
	private final Scheduler.ReaderPriority mPriority;
	protected final boolean mAsyncReader;
	protected PerformanceTracker mPerformanceTracker;
	protected long mDefaultReadDuration;
	protected boolean mFrameProcessed;
	protected BaseReader.ImageSymbology[] mSupportedSymbologies;
	protected FrameRateCalc mFrameRate;
	protected BaseReader.ReaderError mLastError;
	protected static final long mReaderFrameTimeMs = 16; //assume 60 fps
	protected int mSymbologies;
	protected final DataDictionary mMetadata = new DataDictionary();
	protected long mInstance;
	protected boolean mEnableExtendedDataLogging;
	private boolean mPerformance_DiscardWhileFocusing;
	private Thread mReaderThread = null;
	private NativeReaderRunnable mRunnable = null;
	/**
	 * Counts queued frames for the worker; it starts at zero in initialize, so the worker blocks
	 * until queueImage releases it.
	 */
	private Semaphore mFrameAvailable;

	/**
	 * Fractions of the frame, from 0 to 1, in unrotated coordinates; the default covers the whole
	 * frame, and the getReadRegion helpers convert it to pixels.
	 */
	private RectF mReadRegion;
	protected boolean mCameraInfoInitialized = false;
	/**
	 * Stays 0 until initializedCameraInfo reads an orientation from a camera wrapper.
	 */
	private int mCameraRotation = 0;

	// Image format codes passed to the core reader
	private static final int YVU420SP = 1;
	private static final int RGB = 2;
	private static final int RGBA = 3;
	private static final int ARGB = 4;
	private static final int YUV420P = 5;
	private static final int RAWSENSOR = 6;

	public BaseNativeReader(String name, Scheduler.ReaderType type, int symbologies, ReaderOptions options, CaptureFormat captureFormat, Scheduler.ReaderPriority priority, boolean asyncReader)
		throws UnsatisfiedLinkError, SecurityException, ReaderException
	{
		mReaderName = name;
		mReaderType = type;
		mSymbologies = symbologies;
		mCache = new PayloadCache();
		mCaptureFormat = captureFormat;
		mPriority = priority;
		mAsyncReader = asyncReader;
		mLastError = BaseReader.ReaderError.None;
		mReadRegion = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
		// Both flags are true only when the option's value is "1".
		mEnableExtendedDataLogging = ReaderOptions.isOptionSet(options, "OptionEntry7", "1");
		mPerformance_DiscardWhileFocusing = ReaderOptions.isOptionSet(options, "OptionEntry9", "1");
	}

	/**
	 * Holds one queued frame with its index for the async worker.
	 */
	private class ReadOperationData<BufferType>
	{
		final ImageData<BufferType> mImageData;
		public int mWidth;
		public int mHeight;
		boolean mIsBitmap;
		int mRowBytes;
		final int mFrameIndex;

		ReadOperationData(ImageData<BufferType> data, int frameIndex)
		{
			mImageData = data;
			mFrameIndex =frameIndex;
		}
	}

	/**
	 * Worker loop for async readers; mData is the single pending slot, and mResult is overwritten
	 * by each read.
	 */
	private class NativeReaderRunnable implements Runnable
	{
		private boolean mShutdown;
		private ReadOperationData mData;
		private Semaphore mFrameInUse;
		private ReadResult mResult;

		@Override
		public void run()
		{
			while(!mShutdown)
			{
				try
				{
					// Blocks until queueImage stores a frame; interrupt() from shutdownThread
					// wakes it so the loop can see mShutdown.
					mFrameAvailable.acquire();
					beginTrace(mReaderName + " async read");
					mResult = processImageInternal(mData.mImageData, mData.mFrameIndex, false);
					endTrace();
					// Emptying the slot is what lets queueImage accept the next frame instead of
					// dropping it.
					mData = null;
				}
				catch(InterruptedException e)
				{Log.v(TAG, "NRR: decoder: " + mReaderName + " Native thread interrupted");}
				finally
				{
					// Runs after every pass, including one that was interrupted, so the producer
					// learns the frame buffer may be reused.
					mFrameInUse.release();
				}
			}
		}

		void setFrameInUseBarrier(Semaphore frameInUse)
		{mFrameInUse = frameInUse;}

		ReadResult getReadResult()
		{return mResult;}

		/**
		 * Only one frame can wait at a time: while the worker is still busy with one frame, a new
		 * frame is dropped, reported to the tracker as a drop, and its buffer is released at once.
		 */
		void queueImage(ImageData data, int frameIndex)
		{
			if(mData == null)
			{
				mData = new ReadOperationData<>(data, frameIndex);
				mFrameAvailable.release();
			}
			else
			{
				Log.d(TAG, String.format("Dropping frame : %d, type = %s", frameIndex, data.mImageFormat.toString()));
				mPerformanceTracker.signalFrameDropped(mDefaultReadDuration, true);
				mFrameInUse.release();
			}
		}

		/**
		 * Sets the flag before interrupting so the loop exits after the interrupted pass; join
		 * waits at most one second for the thread.
		 */
		void shutdownThread()
		{
			mShutdown = true;
			mReaderThread.interrupt();
			try
			{mReaderThread.join(1000);}
			catch(InterruptedException e)
			{e.printStackTrace();}
		}
	}

	public ReadResult processImage(ImageData imageData, int frameIndex)
	{
		ReadResult result = null;
		// Async mode returns null here; the result becomes available later through getReadResult.
		if(mAsyncReader && (mRunnable != null))
		{
			// If this is an async reader, queue up to read in native thread
			// Drops frames when read busy
			mRunnable.queueImage(imageData, frameIndex);
		}
		else
		{
			// Synchronous read on the calling thread
			beginTrace(mReaderName + " sync read");
			// Sync reads honour the frame's bitmap flag, while the async worker always passes
			// false.
			result = processImageInternal(imageData, frameIndex, imageData.mIsBitmap);
			endTrace();
		}

		return result;
	}

	protected abstract ReadResult processImageInternal(ImageData imageData, int frameIndex, boolean useBitmapBuffer);

	protected int pixelFormatToCore(CaptureFormat imageType)
	{
		HelperCaptureFormat helperImageType = CaptureFormat.toHelperFormat(imageType);
		return helperFormatToCore(helperImageType);
	}

	/**
	 * Translates helper formats to the integer codes the core reader expects; any other helper
	 * format is logged and raises InvalidParameterException.
	 */
	protected int helperFormatToCore(HelperCaptureFormat imageType)
	{
		int formatInt = 0;

		switch(imageType)
		{
			case YUV420:
				formatInt = YVU420SP;
				break;
			case ARGB8888:
				formatInt = ARGB;
				break;
			case SENSOR_RAW:
				formatInt = RAWSENSOR;
				break;
			case YUV420P:
				formatInt = YUV420P;
				break;
			default:
				String err = "Invalid parameter (imageType) passed to readMark";
				Log.e(TAG, err);
				throw new InvalidParameterException(err);
		}

		return formatInt;
	}

	/**
	 * Builds a combined value from each supported symbology through addSymbology, then ANDs
	 * mSymbologies with it. For example, requested 0b0110 against supported 0b0011 leaves 0b0010.
	 */
	protected void trimActiveSymbologiesBasedOnSupported()
	{
		int compareSymbologies = 0;

		for(BaseReader.ImageSymbology symbology : mSupportedSymbologies)
		{compareSymbologies = symbology.addSymbology(compareSymbologies);}

		mSymbologies &= compareSymbologies;
	}

	protected void beginTrace(String name)
	{
		// android.os.Trace is only available from API 18, so older devices skip tracing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{Trace.beginSection(name);}
	}

	protected void endTrace()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{Trace.endSection();}
	}

	@CallSuper
	public void initialize(long defaultTime) throws ReaderException
	{
		mDefaultReadDuration = defaultTime;

		// Every reader registers as Streaming_Managed; setPerformanceStrategy can change this
		// later through the tracker.
		mPerformanceTracker = Scheduler.getInstance().registerReader(mReaderName, mReaderType, BaseReader.PerformanceStrategy.Streaming_Managed, mPriority);

		if(mAsyncReader)
		{
			// Only async readers get the semaphore, runnable and thread; sync readers keep
			// mRunnable null, which makes processImage read inline.
			mFrameAvailable = new Semaphore(0);
			mRunnable = new NativeReaderRunnable();
			mReaderThread = new Thread(mRunnable);
			mReaderThread.start();
		}

		// Create FrameRateCounter
		mFrameRate = new FrameRateCalc(mReaderName);
	}

	@CallSuper
	public void uninitialize()
	{
		Scheduler.getInstance().unregisterReader(mPerformanceTracker);

		if(mRunnable != null)
		{
			mRunnable.shutdownThread();
			mRunnable = null;
			mReaderThread = null;
		}
	}

	protected void initializedCameraInfo()
	{
		// Caches the camera orientation used by the read region getters; the flag is set even
		// without a camera, leaving rotation at 0.
		CameraWrapperBase camera = CameraWrapperBase.get();
		if(camera != null)
		{
			mCameraRotation = camera.getOrientation();

		}
		mCameraInfoInitialized = true;
	}

	public DataDictionary getMetadata()
	{return mMetadata;}

	public int getSymbologies()
	{return mSymbologies;}

	public boolean isFrameProcessed()
	{return mFrameProcessed;}

	public void clearProcessedFlag()
	{mFrameProcessed = false;}
	/**
	 * Test if payload is a new read according to the payload cache.
	 *
	 * @return true if the payload is not in the cache (i.e. a new result), false if it currently exists in the cache
	 */
	public boolean isNewRead(@NonNull Payload pParsedData)
	{return mCache.isNewRead(pParsedData);}

	public String getReaderName()
	{return mReaderName;}

	public Scheduler.ReaderType getReaderType()
	{return mReaderType;}

	/**
	 * Never returns null; a null mLastError is reported as None.
	 */
	public BaseReader.ReaderError getLastError()
	{
		if(mLastError != null)
		{return mLastError;}

		return BaseReader.ReaderError.None;
	}

	public void clearLastError()
	{mLastError = BaseReader.ReaderError.None;}

	public void clearCache()
	{mCache.clearCache();}

	public void setPerformanceStrategy(BaseReader.PerformanceStrategy strategy)
	{mPerformanceTracker.setPerformanceStrategy(strategy);}

	public BaseReader.PerformanceStrategy getPerformanceStrategy()
	{return mPerformanceTracker.getPerformanceStrategy();}

	public void setFrameInUseSemaphore(Semaphore frameInUse)
	{
		if(mRunnable != null)
		{mRunnable.setFrameInUseBarrier(frameInUse);}
	}

	public ReadResult getReadResult()
	{
		ReadResult result = null;
		if(mRunnable != null)
		{result = mRunnable.getReadResult();}
		return result;
	}

	@CallSuper
	public void setReadRegion(RectF region)
	{
		mReadRegion = region;
	}

	/**
	 * At 90 or 270 degrees the axes swap. For example, region left 0.25, top 0.1, right 0.75,
	 * bottom 0.5 at 90 degrees in a 1000x800 frame gives x offset 0.1*1000=100, y offset
	 * (1-0.75)*800=200, width 0.4*1000=400 and height 0.5*800=400.
	 */
	protected int getReadRegionOffsetX(int width)
	{
		float offsetX = mReadRegion.left;
		if(mCameraRotation == 90 || mCameraRotation == 270)
		{offsetX = mReadRegion.top;}

		return Math.round(offsetX * width);
	}

	protected int getReadRegionOffsetY(int height)
	{
		float offsetY = mReadRegion.top;
		// In rotated frames the y origin is mirrored from the region's right edge.
		if(mCameraRotation == 90 || mCameraRotation == 270)
		{offsetY = 1.0f - mReadRegion.right;}

		return Math.round(offsetY * height);
	}

	protected int getReadRegionWidth(int width)
	{
		float region = mReadRegion.width();
		if(mCameraRotation == 90 || mCameraRotation == 270)
		{region =  mReadRegion.height();}

		return Math.round(region * width);
	}

	protected int getReadRegionHeight(int height)
	{
		float region = mReadRegion.height();
		if(mCameraRotation == 90 || mCameraRotation == 270)
		{region = mReadRegion.width();}

		return Math.round(region * height);
	}

	/**
	 * The tracker decides first; if it allows the read, the option is set and a camera wrapper
	 * exists, a focusing camera vetoes the frame.
	 */
	protected boolean shouldProcessFrame()
	{
		boolean shouldRead = mPerformanceTracker.shouldExecuteRead();
		boolean focusingOk = true;

		if(shouldRead)
		{
			if(mPerformance_DiscardWhileFocusing)
			{
				CameraWrapperBase currentWrapper = CameraWrapperBase.get();

				if(currentWrapper != null)
				{
					shouldRead = !currentWrapper.isFocusing();
					focusingOk = shouldRead;
				}
			}
		}

		// focusingOk is false only when focusing caused the drop, so the tracker can tell that
		// case apart from its own throttling.
		if(!shouldRead)
		{mPerformanceTracker.dropFrame(mDefaultReadDuration, focusingOk);}

		return shouldRead;
	}

	// True when at least one of the points lies inside the frame
	protected boolean isValidPoints(int frameWidth, int frameHeight, List<Point> locationPoints)
	{
		boolean isValid = false;
		if(locationPoints != null)
		{
			for(Point p : locationPoints)
			{
				// Bounds are half-open, so x equal to frameWidth counts as outside the frame.
				if(p.x >= 0 && p.x < frameWidth &&
				   p.y >= 0 && p.y < frameHeight)
				{
					isValid = true;
					break;
				}
			}
		}
		return isValid;
	}

	public CaptureFormat getCaptureFormat()
	{return mCaptureFormat;}

	public void setCaptureFormat(CaptureFormat captureFormat)
	{mCaptureFormat = captureFormat;}
}
