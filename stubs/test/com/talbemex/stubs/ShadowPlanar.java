// Stand-in for the native library libPlanar (Planar.packYvuInterleaved): a Robolectric shadow that
// repacks the three planes of a YUV_420_888 image into NV21 (the luma rows, then interleaved V/U
// rows at half resolution) at row stride width.
package com.talbemex.stubs;

import com.talbemex.dms.helpers.camerahelper.Planar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = Planar.class, isInAndroidSdk = false)
public class ShadowPlanar {

    /**
     * Arguments as Camera2SurfaceView passes them: destination, Y, U and V planes, width, height,
     * chroma width and rows (not needed here), chroma pixel stride and chroma row stride (U and V share their
     * strides). The luma row stride is not passed; it follows from the Y plane's size, whose last
     * row may be cut to the width.
     */
    @Implementation
    protected static void packYvuInterleaved(Object pxd, Object u, Object v, Object pxo, int sw, int sh, int yrs, int urs, int yps, int ups) {
        ByteBuffer dst = ((ByteBuffer) pxd).duplicate();
        ByteBuffer y = ((ByteBuffer) u).duplicate();
        ByteBuffer cu = ((ByteBuffer) v).duplicate();
        ByteBuffer cv = ((ByteBuffer) pxo).duplicate();
        dst.clear();
        y.clear();
        cu.clear();
        cv.clear();
        int width = sw, height = sh, pixelStride = yps, rowStride = ups;
        int lumaStride = height > 1 ? (y.capacity() - width) / (height - 1) : width;
        for (int row = 0; row < height; row++) {
            for (int x = 0; x < width; x++) {
                dst.put(row * width + x, y.get(row * lumaStride + x));
            }
        }
        int out = width * height;
        // the chroma planes' last row may be cut short too
        for (int row = 0; row < height / 2; row++) {
            for (int x = 0; x < width / 2; x++) {
                int i = row * rowStride + x * pixelStride;
                if (i >= cu.capacity() || i >= cv.capacity()) {
                    break;
                }
                dst.put(out + row * width + 2 * x, cv.get(i));
                dst.put(out + row * width + 2 * x + 1, cu.get(i));
            }
        }
    }
}
