package com.talbemex.dms.readers.audio;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.R;
import com.talbemex.dms.imported.utils.Metrics;
import com.talbemex.dms.internal.readers.audioreader.AudioNative;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Loads the native audio watermark detector and notifies it incoming pulse-code modulated (PCM) audio frames.
 * Intended for use with audio input from phone microphones.
 *
 * These are then decoded and returned as a list
 */

public class AudioReader extends BaseReader {

    private static final String TAG = "AudioReader";
    /**
     * Detector stays null after release(), and then processAudioSamples returns null.
     */
    private AudioNative mDetector;
    private int mSampleRate;
    private int mChannels;

    /**
     * AudioReader constructor that throws ReaderException on failure.
     *
     * @param symbologyMask - Symbology mask. Combination of supported {@link com.talbemex.dms.readers.BaseReader.AudioSymbology}.
     *                      Each symbology may have its own performance requirements and lower performing devices
     *                      may not be able to keep up with certain symbologies or combinations of symbologies.
     * @param options - Reader options, in the form of list of key-value options pairs.
     *
     * @param sampleRate - PCM sample rate of input frames, must be 16000.
     * @param channels   - PCM channel count - 1 for mono, 2 for stereo, must be 1.
     *
     * @throws ReaderException
     */

    @SuppressWarnings({"WeakerAccess", "unused"})
    public AudioReader(int symbologyMask,
                       @Nullable ReaderOptions options,
                       int sampleRate,
                       int channels) throws ReaderException {
        // The base reader is built first so that validateSymbologies can be called on it.
        super(symbologyMask, options);

        // The mask must contain at least one audio symbology.
        if (!validateSymbologies(symbologyMask, ReaderType.AudioReader)) {
            throw new ReaderException(R.string.error_dms_reader_no_valid_symbology);
        }
        // The mask must also contain no image symbology; mixed masks are rejected.
        if (validateSymbologies(symbologyMask, ReaderType.ImageReader)) {
            throw new ReaderException(R.string.error_dms_reader_invalid_symbology);
        }

        if (sampleRate != 16000 || channels != 1){
            // Only 16 kHz mono input is supported; the caller must supply it in that form
            throw new ReaderException(R.string.error_dms_reader_audio_unsupported_audio_config);
        }

        mSampleRate = sampleRate;
        mChannels = channels;

        try {
            // The detector is built with true, and results are taken from incomingAudioBufferSync
            // and returned to the caller.
            mDetector = new AudioNative(true);
            mDetector.start();
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Unable to load audio watermark module", e);
            throw new ReaderException(R.string.error_dms_reader_missing_module_audio);
        }
    }

    @Override
    public void clearCache() {
        super.clearCache();
        if (mDetector != null) {
            mDetector.clearCache();
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getNumChannels() {
        return mChannels;
    }

    @Override
    public void setPerformanceStrategy(PerformanceStrategy performanceStrategy) {
        // The strategy is always recorded in the base reader, and is forwarded only while a
        // detector exists.
        super.setPerformanceStrategy(performanceStrategy);
        if (mDetector != null) {
            mDetector.setPerformanceStrategy(performanceStrategy);
        }
    }

    /**
     * processAudioSamples accepts audio samples as 16-bit LE pcm encoded in a byte array,
     * along with number of samples present in that array (two bytes per sample).
     * Results are returned as List<ReadResult>
     */
    @Nullable
    public List<ReadResult> processAudioSamples(@NonNull byte[] pcm16Mono16kSamples,
                                            int numSamples) throws ReaderException {
        mActionLock.lock();
        try {
            if (mDetector == null) {
                // Null here means the reader has been released, not that nothing was decoded.
                return null;
            }
            // The detector takes a byte count: numSamples times two bytes per sample. For example,
            // 320 samples give 640 bytes.
            return mDetector.incomingAudioBufferSync(pcm16Mono16kSamples, numSamples * 2);
        } finally {
            mActionLock.unlock();
        }
    }

    /**
     * processAudioSamples accepts audio samples as 16-bit LE pcm in a ByteBuffer;
     * the bytes up to the buffer's current position are processed.
     * Results are returned as List<ReadResult>
     */
    @Nullable
    public List<ReadResult> processAudioSamples(@NonNull ByteBuffer pcm16Mono16kSamples) throws Exception {
        mActionLock.lock();
        try {
            if (mDetector == null) {
                return null;
            }
            // array() needs an accessible backing array. position() gives the number of bytes
            // written so far.
            List<ReadResult> result = mDetector.incomingAudioBufferSync(pcm16Mono16kSamples.array(), pcm16Mono16kSamples.position());
            if (result != null) {
                for (ReadResult audioReadResult : result) {
                    // Each decoded payload is reported to Metrics before the list is returned.
                    Metrics.getInstance().reportReadMetric(audioReadResult.getDecodedPayload());
                }
            }
            return result;
        } finally {
            mActionLock.unlock();
        }
    }

    @Override
    public void release() {
        // Holding mActionLock means the detector is never stopped while a processAudioSamples call
        // is inside it.
        mActionLock.lock();
        try {
            if (mDetector != null) {
                mDetector.stop();
            }
            mDetector = null;
            super.release();
        } finally {
            mActionLock.unlock();
        }
    }
}
