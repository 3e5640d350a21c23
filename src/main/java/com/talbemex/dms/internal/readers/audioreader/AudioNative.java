/*
 * Feeds raw 16-bit mono audio bytes to a native detector through a fixed pool of direct buffers
 * that a dedicated detector thread consumes. start() registers with the Scheduler, creates the
 * native handle, the AudioFlow pool and the thread, and stop() takes them down again; audio that
 * arrives while no handle exists is logged and dropped. incomingAudioBuffer splits caller bytes
 * into 4096-byte buffers and queues each full one, and runDetector dequeues each buffer, passes it
 * to native code and returns it to the pool. parseResultString turns a JSON string of detections
 * into read results, which go to listeners or, in synchronous mode, are collected and returned by
 * incomingAudioBufferSync once the queue has drained. The lock sync guards the handle and the
 * partly filled buffer, and syncDetect guards collected results and the drain wait.
 */
package com.talbemex.dms.internal.readers.audioreader;

import android.util.Log;

import com.talbemex.dms.imported.audioflow.AudioBufferBase;
import com.talbemex.dms.imported.audioflow.AudioBufferFactory;
import com.talbemex.dms.imported.audioflow.AudioFlow;
import com.talbemex.dms.imported.utils.Metrics;
import com.talbemex.dms.internal.ReaderNotify;
import com.talbemex.dms.internal.scheduler.PerformanceTracker;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.internal.scheduler.TimeEntry;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.PayloadCache;
import com.talbemex.dms.readers.BaseCaptureReader;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioNative extends ReaderNotify {
    private final static String TAG = "AudioNative";

    /**
     * Passes the reader to the base notifier, then loads the native library; a missing library
     * surfaces as UnsatisfiedLinkError from this constructor.
     */
    public AudioNative( BaseCaptureReader theReader )
            throws UnsatisfiedLinkError,
            SecurityException {
        super(theReader);
        System.loadLibrary("AudioWatermark");
    }

    /**
     * With synchronousMode true, detections are collected for incomingAudioBufferSync instead of
     * being sent to listeners.
     */
    public AudioNative( boolean synchronousMode )
            throws UnsatisfiedLinkError,
            SecurityException {
        super();
        this.synchronousMode = synchronousMode;
        System.loadLibrary("AudioWatermark");
    }

    /**
     * Returns a copy, or null when nothing was collected, so the caller's list does not change
     * when later results are saved.
     */
    private ArrayList<ReadResult> getResults() {
        synchronized (syncDetect) {
            return resultsSync.isEmpty() ? null : new ArrayList<>(resultsSync);
        }
    }

    public void configure(String strDecoderName, @SuppressWarnings("SameParameterValue") int audioChromaPrint) {
        mDecoderName = strDecoderName;
    }

    public  void setPerformanceStrategy(BaseReader.PerformanceStrategy ps) {
        mPerformanceTracker.setPerformanceStrategy(ps);
    }

    /**
     * A non-zero handle means the reader is already running, so a repeated start() does nothing.
     * The flow is created only once and is reused after stop() and start() again.
     */
    public void start(){
        synchronized (sync) {
            if (nativeHandle != 0) {
                return;
            }

            mPerformanceTracker = Scheduler.getInstance().registerReader(TAG,
                                                                        Scheduler.ReaderType.Audio,
                                                                        BaseReader.PerformanceStrategy.Streaming_Managed,
                                                                        Scheduler.ReaderPriority.Realtime );
            totalSamples = 0;
            nativeHandle = nativeInitialize();
            if (nativeHandle != 0) {
                // AudioFlow init
                if (flow == null) {
                    flow = new AudioFlow(NUM_BUFFERS, new BufferFactory());
                }

                detectorThread = new DetectorThread();
                detectorThread.setPriority(Thread.MAX_PRIORITY);
                detectorThread.start();

            } else {
                Log.e(TAG, "Native code initialization failed");
                // Registration is undone here because stop() only unregisters when a handle
                // exists.
                Scheduler.getInstance().unregisterReader(mPerformanceTracker);
            }
        }
    }

    /**
     * The detector thread is joined before the handle is released so that no native call can run
     * on a deinitialized handle. The partly filled buffer is given back to the producer so the
     * pool keeps all of its buffers.
     */
    public void stop() {
        synchronized(sync) {

            if (nativeHandle != 0) {
                detectorThread.terminate();
                if (currentBuffer != null) {
                    flow.getProducerInterface().putBuffer(currentBuffer);
                }
                currentBuffer = null;
                flow.flush();
                nativeDeinitialize(nativeHandle);
                nativeHandle = 0;
                Scheduler.getInstance().unregisterReader(mPerformanceTracker);
            }
        }
    }

    public boolean dispatchRead(){
        return true;
    }

    public void clearCache() { mCache.clearCache(); }

    @Override
    protected void readerEnable(boolean enable) {
        synchronized (sync) {
            super.readerEnable(enable);
            // Setting shouldReset makes the detector thread reset native state before it reads the
            // next buffer, so audio from before and after the disable is not joined.
            if (!enable) {
                // Reset the native detector and drop queued audio when disabled
                shouldReset.set(true);
                if (flow != null) {
                    flow.flush();
                }
            }
        }
    }

// #################################################################################################
// # input of data
// #################################################################################################

    /**
     * Copies the incoming audio data into the queue of buffers for the
     * detector thread. In synchronous mode waits until the queued data has
     * been processed.
     */
    public void incomingAudioBuffer(byte[] byteArray, int arrayLen) {
        // The tracker is null until start() has run, so no timing is recorded for calls made
        // before that.
        TimeEntry entry = mPerformanceTracker != null ? mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Buffering, 0) : null;
        synchronized (sync) {
            int offset = 0;
            if (nativeHandle != 0) {
                AudioFlow.Producer producer = flow.getProducerInterface();

                // Example with an empty current buffer and arrayLen 5000: the first pass copies
                // 4096 bytes and queues the full buffer; the second takes a new buffer, copies 904
                // bytes and keeps it as currentBuffer for the next call.
                while (arrayLen > 0) {
                    if (currentBuffer == null) {
                        currentBuffer = producer.getBuffer();
                        if (currentBuffer != null) {
                            ((ByteBuffer) currentBuffer.getArray()).clear();
                        }
                    }

                    // No free buffer: drop queued audio and reset the detector
                    while (currentBuffer == null) {
                        // A gap in the audio breaks the stream the detector has seen, so native
                        // state is reset; the loop retries getBuffer until the flush has made a
                        // buffer available.
                        shouldReset.set(true);
                        flow.flush();
                        currentBuffer = producer.getBuffer();
                    }

                    ByteBuffer buffer = (ByteBuffer) currentBuffer.getArray();
                    // A buffer left partly filled by an earlier call keeps its position, so new
                    // bytes are appended after it.
                    int remains = buffer.capacity() - buffer.position();
                    int toBeCopied = Math.min(remains, arrayLen);

                    buffer.put(byteArray, offset, toBeCopied);
                    // Only full buffers are queued, so the detector always receives 4096-byte
                    // chunks and a short tail waits here for more input.
                    if (buffer.position() == buffer.capacity()) {
                        producer.putBuffer(currentBuffer);
                        currentBuffer = null;
                    }

                    offset += toBeCopied;
                    arrayLen -= toBeCopied;
                    // Counts 16-bit samples at two bytes each; in the example above this adds 2048
                    // and then 452.
                    totalSamples += toBeCopied / 2;
                }

                // Wait until the detector has read every queued buffer, the one it may be reading
                // included: then all buffers but the one being filled are free again
                if (synchronousMode) {
                    // Waiting on syncDetect releases that lock but keeps sync held, so no other
                    // producer call can queue audio during the wait. runDetector notifies after
                    // each buffer, and the loop checks again until nothing is queued or being
                    // read.
                    synchronized (syncDetect) {
                        try {
                            if (isDetecting()) {
                                // Results are cleared before the wait, so the caller gets only the
                                // detections produced while its own audio was drained.
                                clearResults();
                                while (isDetecting()) syncDetect.wait();
                            }
                        } catch (Exception e) {
                            // Any failure, an interrupt included, ends the wait early, and the
                            // caller gets whatever results were saved up to then.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.e(TAG, "native code is not initialized!");
            }
        }
        // Ended outside the lock, so the recorded time includes the wait in synchronous mode.
        if (entry != null) {
            mPerformanceTracker.endOperation(entry);
        }
    }

    private final Object sync = new Object();
    /**
     * Only synchronous mode saves results, so in the other mode this returns null.
     */
    public List<ReadResult> incomingAudioBufferSync(byte[] lastAudio, int arrayLen) {
        incomingAudioBuffer(lastAudio, arrayLen);
        return getResults();
    }

    @Override
    public void notifyOfReadResults(List<ReadResult> results) {
        // Each payload is reported to Metrics before the base class passes the results on.
        for (ReadResult rr : results) {
            Metrics.getInstance().reportReadMetric(rr.getDecodedPayload());
        }
        super.notifyOfReadResults(results);
    }

// #################################################################################################
// # private helpers
// #################################################################################################

    private void parseResultString(String strResult) {
        // Expects an array of objects carrying "detect" and "cpm_path". Each entry with a non-zero
        // detect becomes its own one-element list, flagged new or repeated by the payload cache. A
        // missing key or a malformed entry throws, which skips the remaining entries and logs the
        // error.
        try {
            JSONArray json = new JSONArray(strResult);

            for (int i=0; i<json.length(); i++) {
                JSONObject data = (JSONObject)json.get(i);
                int detect = data.getInt("detect");

                if (detect != 0) {
                    String cpm_path = data.getString("cpm_path");
                    Payload payload = new Payload(cpm_path);
                    ArrayList<ReadResult> arrList = new ArrayList<>();
                    arrList.add(new ReadResult(payload, null, mCache.isNewRead(payload)));

                    if (synchronousMode) {
                        saveResults(arrList);
                    } else {
                        notifyOfReadResults(arrList);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON data returned from native detector");
        }
    }

// #################################################################################################
// # instance fields
// #################################################################################################

    private String mDecoderName;
    private long nativeHandle = 0;                                  // address of structure in native memory for audio reader
    private final Object syncDetect = new Object();
    private boolean synchronousMode = false;
    /**
     * Guarded by syncDetect; it is filled by saveResults and read or cleared by the producer side.
     */
    private ArrayList<ReadResult> resultsSync = new ArrayList<>();
    private final PayloadCache mCache = new PayloadCache();
    private PerformanceTracker mPerformanceTracker;

// #################################################################################################
// # detector thread
// #################################################################################################

    private static final int SAMPLE_RATE = 16000;
    /**
     * Counted in frames: one channel at two bytes per frame gives 4096 bytes, which is 128 ms at
     * 16000 Hz.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * 156 buffers of 4096 bytes hold 638976 bytes, about 20 seconds of audio before the producer
     * has to flush.
     */
    private static final int NUM_BUFFERS = 156;

    /**
     * Backed by a direct buffer so native code can reach the audio memory when the buffer is
     * passed to nativeReceiveData.
     */
    private class NativeAudioBuffer extends AudioBufferBase {
        final ByteBuffer nativeBuffer;

        NativeAudioBuffer(int channelCount, int frameCount) {
            super(channelCount, frameCount);
            nativeBuffer = ByteBuffer.allocateDirect(channelCount * frameCount * 2);
        }

        @Override
        public Object getArray() {
            return nativeBuffer;
        }
    }

    private class BufferFactory implements AudioBufferFactory {
        @Override
        public AudioBufferBase newInstance() {
            return new NativeAudioBuffer(1, BUFFER_SIZE);
        }
    }

    /**
     * The thread exits when it is interrupted or when runDetector throws, so one failing buffer
     * stops detection until the next start().
     */
    private class DetectorThreadRunnable implements Runnable {
        @Override
        public void run() {
            AudioFlow.Consumer consumer = flow.getConsumerInterface();
            for (;;) {
                if (Thread.interrupted()) {
                    break;
                }
                try {
                    runDetector(consumer);
                }
                catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * The reset check follows the dequeue so that a reset requested by a flush or a disable
     * applies before the first buffer read after it.
     */
    private void runDetector(AudioFlow.Consumer consumer) throws Exception {
        try {
            TimeEntry timeEntry = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Waiting, 0);
            AudioBufferBase currentBuffer = consumer.dequeueBuffer();
            ByteBuffer buffer = (ByteBuffer) currentBuffer.getArray();
            buffer.rewind();
            if (shouldReset.compareAndSet(true, false)) {
                nativeReset(nativeHandle);
            }
            mPerformanceTracker.endOperation(timeEntry);
            // The expected reading time comes from the buffer length; a full 4096-byte buffer
            // gives 128 ms.
            TimeEntry timeEntryReading = mPerformanceTracker.startOperation(TimeEntry.TimeEntryType.Reading, bufferLengthToMilliseconds(buffer.remaining()));
            nativeSetIdle(nativeHandle, shouldIdle.get() ? 1 : 0);
            nativeReceiveData(nativeHandle, buffer, buffer.remaining());
            mPerformanceTracker.endOperation(timeEntryReading);
            consumer.returnBuffer(currentBuffer);
        } finally {
            // Notifying in finally wakes a waiting synchronous producer even when this pass fails.
            // Because the buffer is returned first, isDetecting already counts it as free.
            if (synchronousMode) {
                synchronized (syncDetect) {
                    syncDetect.notify();
                }
            }
        }
    }

    private class DetectorThread extends Thread {
        DetectorThread() {
            super(new DetectorThreadRunnable());
        }

        /**
         * Interrupts the thread, then joins it, retrying if the calling thread is itself
         * interrupted, so stop() does not go on while the detector may still use the native
         * handle.
         */
        public void terminate() {
            interrupt();
            boolean retry = true;
            while (retry) {
                try {
                    join();
                    retry = false;
                }
                catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private boolean isDetecting() {
        // Example: with 156 buffers, 150 ready and a partly filled current buffer, 151 < 156
        // holds, so five buffers are queued or being read.
        return flow.getNumReadyBuffers() + (currentBuffer == null ? 0 : 1) < flow.getNumBuffers();
    }

    private void clearResults() {
        resultsSync.clear();
    }

    private void saveResults(ArrayList<ReadResult> alRRlist) {
        synchronized (syncDetect) {
            resultsSync.addAll(alRRlist);
        }
    }

    private long bufferLengthToMilliseconds(int bufferLength) {
        // Bytes divided by 32000 bytes per second (16000 samples of two bytes); 4096 bytes gives
        // 0.128 s, which becomes 128 ms.
        float seconds = bufferLength / (float)(SAMPLE_RATE * 2);
        return (long)(seconds * 1000.0F);
    }


    private native long nativeInitialize();
    private native void nativeDeinitialize(long nativeHandle);
    private native void nativeReset(long nativeHandle);
    private native void nativeReceiveData(long nativeHandle, ByteBuffer arrayAudioData, int nLen);
    private native void nativeEnableDiagnostics(long nativeHandle);
    private native void nativeSetIdle(long nativeHandle, int nIdle);

    @SuppressWarnings("FieldCanBeLocal")
    private AudioFlow flow;
    @SuppressWarnings("FieldCanBeLocal")
    private DetectorThread detectorThread;
    /**
     * These flags are atomic because the producer side sets them and the detector thread reads
     * them.
     */
    private final AtomicBoolean shouldReset = new AtomicBoolean(false);
    private final AtomicBoolean shouldIdle = new AtomicBoolean(false);

    /**
     * The buffer the producer is filling, guarded by sync; it is null whenever no partly filled
     * buffer is held.
     */
    private AudioBufferBase currentBuffer;

    private long totalSamples;
}
