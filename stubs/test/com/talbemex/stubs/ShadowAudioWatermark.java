// Stand-in for the native library libAudioWatermark (the native methods of AudioNative): a plain
// Robolectric shadow. The audio watermark detector is the vendor's and is not available, so the
// detector initialises with a non-zero handle, takes the audio and never reports a watermark.
package com.talbemex.stubs;

import com.talbemex.dms.internal.readers.audioreader.AudioNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = AudioNative.class, isInAndroidSdk = false)
public class ShadowAudioWatermark {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected long nativeInitialize() {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void nativeDeinitialize(long nativeHandle) {
    }

    @Implementation
    protected void nativeReset(long nativeHandle) {
    }

    @Implementation
    protected void nativeReceiveData(long nativeHandle, ByteBuffer arrayAudioData, int nLen) {
    }

    @Implementation
    protected void nativeSetIdle(long nativeHandle, int nIdle) {
    }
}
