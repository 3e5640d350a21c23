// Stand-in for the native library libImageWatermark (the native methods of ReaderTalbemex): a plain
// Robolectric shadow. The watermark detector is the vendor's and is not available, so the reader
// initialises with a non-zero handle and finds no watermark in any frame.
package com.talbemex.stubs;

import com.talbemex.dms.internal.readers.imagereader.ReaderTalbemex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = ReaderTalbemex.class, isInAndroidSdk = false)
public class ShadowImageWatermark {
    private static final String NOTHING_FOUND = "{\"elapsed\":0,\"results\":[]}";
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected long nativeInitialize(int symbologies, int dlsType, String options, byte[] keyBlob) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void nativeUninitialize(long instance) {
    }

    @Implementation
    protected boolean nativeSetImageRegion(long instance, float left, float top, float right, float bottom) {
        return true;
    }

    @Implementation
    protected String nativeGetImageRegion(long instance) {
        return null;
    }

    @Implementation
    protected String nativeReadImage(long instance, int format, ByteBuffer imageData, int width, int height, int rowBytes, int frameNumber) {
        return NOTHING_FOUND;
    }

    @Implementation
    protected String nativeReadImagePlanar(long instance, int format, ByteBuffer imageData0, ByteBuffer imageData1, ByteBuffer imageData2,
                                           int width, int height, int rowStride0, int pixelStride0, int rowStride1, int pixelStride1,
                                           int rowStride2, int pixelStride2, int frameNumber) {
        return NOTHING_FOUND;
    }

    @Implementation
    protected String nativeReadImageRaw(long instance, ByteBuffer imageData, int width, int height, int rowBytes, int frameNumber,
                                        float[] colorTransform, float[] gains) {
        return NOTHING_FOUND;
    }
}
