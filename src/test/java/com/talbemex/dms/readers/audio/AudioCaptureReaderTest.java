/*
 * Streams a generated tone through AudioHelper and AudioCaptureReader. It checks that the samples
 * arrive unchanged and that no result or error is reported. It then checks that the synchronous
 * AudioReader hands a byte array to the detector in 4096-byte buffers before returning.
 * ShadowSlowAudioWatermark replaces the native detector, sleeping on each buffer and counting the
 * bytes it receives.
 */
package com.talbemex.dms.readers.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.talbemex.dms.helpers.audiohelper.AudioHelper;
import com.talbemex.dms.internal.readers.audioreader.AudioNative;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.stubs.Microphone;
import com.talbemex.stubs.ShadowAudioWatermark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCaptureReaderTest {
    private static final int MASK = BaseReader.AudioSymbology.Audio_Talbemex.getBitmaskValue();

    /** A detector that takes its time over each buffer, as a real one does. */
    @Implements(value = AudioNative.class, isInAndroidSdk = false)
    public static class ShadowSlowAudioWatermark extends ShadowAudioWatermark {
        /**
         * Total bytes passed to nativeReceiveData. It is static so the test can reset and read it
         * without the shadow instance.
         */
        static final AtomicInteger read = new AtomicInteger();

        @Implementation
        protected void nativeReceiveData(long nativeHandle, ByteBuffer arrayAudioData, int nLen) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread can still see it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
            read.addAndGet(nLen);
        }
    }

    @Test
    @Config(shadows = ShadowSlowAudioWatermark.class)
    public void microphoneSamplesRunThroughTheAudioReadersWithNoResult() throws Exception {
        // A 44-byte WAV header followed by 8000 data bytes: PCM, one channel, 16000 Hz, 32000
        // bytes per second, 2-byte frames of 16 bits.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        wav.putInt(0x46464952).putInt(36 + 8000).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .putInt(0x61746164).putInt(8000);
        // 4000 16-bit samples of a 440 Hz sine at amplitude 8000 exactly fill the 8000 data bytes.
        for (int i = 0; i < 4000; i++) wav.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)));
        File file = File.createTempFile("tone", ".wav");
        Files.write(file.toPath(), wav.array());
        Microphone.install(file);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        final List<Object> callbacks = new ArrayList<>();
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        final AudioCaptureReader[] reader = new AudioCaptureReader[1];
        AudioHelper helper = new AudioHelper() {
            @Override
            public void onAudioBuffer(ByteBuffer buffer) {
                // Writes are synchronized on heard, which the test thread polls by size while
                // capture runs.
                synchronized (heard) {
                    // Only bytes up to the buffer's position are copied, so a partly filled buffer
                    // adds just its samples.
                    heard.write(buffer.array(), 0, buffer.position());
                }
                try {
                    reader[0].processAudioSamples(buffer);
                } catch (ReaderException e) {
                    throw new AssertionError(e);
                }
            }
        };
        reader[0] = new AudioCaptureReader(MASK, null, helper.getSampleRate(), helper.getNumChannels()) {
            @Override
            public void onRead(List<ReadResult> results) {
                callbacks.add(results);
            }

            @Override
            public void onError(ReaderError error) {
                callbacks.add(error);
            }
        };
        assertTrue(AudioHelper.haveAudioPermission());
        helper.start();
        // Waits at most 5 seconds for all 8000 data bytes to be heard.
        for (long end = System.currentTimeMillis() + 5000; heard.size() < 8000 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        helper.release();
        reader[0].release();
        // Idling the main looper runs anything posted there before the callbacks list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Compares the first 8000 heard bytes with the file's data section, skipping the 44-byte
        // header.
        assertArrayEquals(Arrays.copyOfRange(wav.array(), 44, 44 + 8000), Arrays.copyOf(heard.toByteArray(), 8000));
        assertTrue(callbacks.isEmpty());

        AudioReader syncReader = new AudioReader(MASK, null, 16000, 1);
        ShadowSlowAudioWatermark.read.set(0);
        assertNull(syncReader.processAudioSamples(heard.toByteArray(), 4096));
        // Two 4096-byte buffers, 8192 bytes in all, must reach the detector before
        // processAudioSamples returns, even though each takes 50 ms.
        assertEquals("both buffers were read before it returned", 8192, ShadowSlowAudioWatermark.read.get());
        syncReader.release();
    }
}
