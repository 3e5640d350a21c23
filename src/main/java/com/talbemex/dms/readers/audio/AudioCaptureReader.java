package com.talbemex.dms.readers.audio;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.R;
import com.talbemex.dms.internal.readers.audioreader.AudioNative;
import com.talbemex.dms.readers.BaseCaptureReader;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;

import java.nio.ByteBuffer;

/**
 * Loads the native audio watermark detector and notifies it incoming pulse-code modulated (PCM) audio frames.
 * Intended for use with audio input from phone microphones.
 *
 * These are then decoded and delivered through the reader's registered listener callback.
 * This may occur on a different thread.
 */

public abstract class AudioCaptureReader extends BaseCaptureReader {

    /**
     * Detector stays null after release(), which turns every later call on this reader into a
     * no-op.
     */
    private static final String TAG = "AudioCaptureReader";
    private AudioNative mDetector;
    private int mSampleRate;
    private int mChannels;

    /**
     * AudioCaptureReader constructor that throws ReaderException on failure.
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
    public AudioCaptureReader(int symbologyMask,
                              @Nullable ReaderOptions options,
                              int sampleRate,
                              int channels) throws ReaderException {
        // The base reader is built first so that validateSymbologies can be called on it.
        super(symbologyMask, options);

        // The mask must contain at least one audio symbology.
        if (!validateSymbologies(symbologyMask, BaseReader.ReaderType.AudioReader)) {
            throw new ReaderException(R.string.error_dms_reader_no_valid_symbology);
        }
        // The mask must also contain no image symbology; mixed masks are rejected.
        if (validateSymbologies(symbologyMask, BaseReader.ReaderType.ImageReader)) {
            throw new ReaderException(R.string.error_dms_reader_invalid_symbology);
        }

        if (sampleRate != 16000 || channels != 1){
            // Only 16 kHz mono input is supported; the caller must supply it in that form
            throw new ReaderException(R.string.error_dms_reader_audio_unsupported_audio_config);
        }

        mSampleRate = sampleRate;
        mChannels = channels;

        try {
            // The detector is given this reader, so decoded results come back through the listener
            // rather than as return values.
            mDetector = new AudioNative(this);
            mDetector.start();
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Unable to load audio watermark module", e);
            throw new ReaderException(R.string.error_dms_reader_missing_module_audio);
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

    /**
     * processAudioSamples accepts audio samples as 16-bit LE pcm encoded in a byte array,
     * along with number of samples present in that array (two bytes per sample).
     * Results are notified through the registered listener.
     */
    public void processAudioSamples(@NonNull byte[] pcm16Mono16kSamples,
                                    int numSamples) throws ReaderException {
        mActionLock.lock();
        try {
            if (mDetector != null) {
                // The detector takes a byte count: numSamples times two bytes per 16-bit sample.
                // For example, 20 ms at 16 kHz is 320 samples, or 640 bytes.
                mDetector.incomingAudioBuffer(pcm16Mono16kSamples, numSamples * 2);
            }
        } finally {
            mActionLock.unlock();
        }
    }

    /**
     * processAudioSamples accepts audio samples as 16-bit LE pcm in a ByteBuffer;
     * the bytes up to the buffer's current position are processed.
     * Results are notified through the registered listener.
     */
    public void processAudioSamples(@NonNull ByteBuffer pcm16Mono16kSamples) throws ReaderException {
        mActionLock.lock();
        try {
            if (mDetector != null) {
                // array() only works on a buffer with an accessible backing array. position() is
                // used as the byte count, so the buffer must not be flipped before this call.
                mDetector.incomingAudioBuffer(pcm16Mono16kSamples.array(), pcm16Mono16kSamples.position());
            }
        } finally {
            mActionLock.unlock();
        }
    }
}
