// Stand-in for the device's microphone, read through Robolectric's AudioRecord shadow (its settable
// audio-record source; not a shadow itself). Each recorder hears the 16-bit PCM samples of a WAV
// file, then silence, at the pace of a real microphone.
package com.talbemex.stubs;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final byte[] mPcm;
    private final int mBytesPerSecond;
    private long mStart;
    private long mDelivered;

    private Microphone(byte[] pcm, int bytesPerSecond) {
        mPcm = pcm;
        mBytesPerSecond = bytesPerSecond;
    }

    /** Every recorder made from now on hears the WAV file (16-bit PCM), or silence for null. */
    public static void install(File wav) throws IOException {
        final byte[] pcm;
        final int rate, channels;
        if (wav == null) {
            pcm = new byte[0];
            rate = channels = 0;
        } else {
            ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            if (in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157)
                throw new IOException(wav + " is not a WAV file");
            int format = 0, bits = 0, r = 0, c = 0;
            byte[] data = null;
            for (int at = 12; at + 8 <= in.limit() && data == null; at += 8 + ((in.getInt(at + 4) + 1) & ~1)) {
                int id = in.getInt(at), size = in.getInt(at + 4);
                if (id == 0x20746d66) { // "fmt "
                    format = in.getShort(at + 8);
                    c = in.getShort(at + 10);
                    r = in.getInt(at + 12);
                    bits = in.getShort(at + 22);
                } else if (id == 0x61746164) { // "data"
                    data = new byte[Math.min(size, in.limit() - at - 8)];
                    in.position(at + 8);
                    in.get(data);
                }
            }
            if (format != 1 || bits != 16 || data == null)
                throw new IOException(wav + " holds no 16-bit PCM samples");
            pcm = data;
            rate = r;
            channels = c;
        }
        final Map<AudioRecord, Microphone> recorders = Collections.synchronizedMap(new WeakHashMap<AudioRecord, Microphone>());
        ShadowAudioRecord.setSourceProvider(record -> recorders.computeIfAbsent(record, r -> {
            if (wav != null && (r.getSampleRate() != rate || r.getChannelCount() != channels))
                throw new IllegalStateException("The recorder takes " + r.getSampleRate() + " Hz x " + r.getChannelCount()
                        + ", the WAV file holds " + rate + " Hz x " + channels);
            return new Microphone(pcm, r.getSampleRate() * r.getChannelCount() * 2);
        }));
    }

    /**
     * isBlocking is ignored. Every read fills all of sizeInBytes (rounded down to an even count),
     * with zeros once the file's samples run out, and then sleeps until that much audio would have
     * been recorded. A real AudioRecord read with READ_NON_BLOCKING instead returns at once with
     * only the data that is ready.
     */
    @Override
    public synchronized int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        if (mStart == 0)
            mStart = System.nanoTime();
        sizeInBytes &= ~1;
        for (int i = 0; i < sizeInBytes; i++) {
            long at = mDelivered + i;
            audioData[offsetInBytes + i] = at < mPcm.length ? mPcm[(int) at] : 0;
        }
        mDelivered += sizeInBytes;
        // A microphone hands out samples no faster than it records them.
        long due = mStart + mDelivered * 1_000_000_000L / mBytesPerSecond - System.nanoTime();
        if (due > 0) {
            try {
                Thread.sleep(due / 1_000_000L, (int) (due % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return sizeInBytes;
    }
}
