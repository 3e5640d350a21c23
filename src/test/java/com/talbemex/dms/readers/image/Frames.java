package com.talbemex.dms.readers.image;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

/** Test frames: a barcode rendered by ZXing, centred on a white picture. */
final class Frames {
    private Frames() {
    }

    /** Luminance of a width x height picture (255 = white) holding the code, or blank for null text. */
    static byte[] luminance(BarcodeFormat format, String text, int width, int height) throws Exception {
        byte[] y = new byte[width * height];
        Arrays.fill(y, (byte) 255);
        if (text != null) {
            BitMatrix m = new MultiFormatWriter().encode(text, format, width * 3 / 4, height * 3 / 4);
            int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
            for (int r = 0; r < m.getHeight(); r++)
                for (int c = 0; c < m.getWidth(); c++)
                    if (m.get(c, r)) y[(top + r) * width + left + c] = 0;
        }
        return y;
    }

    /** The picture as an NV21 frame with neutral chroma. */
    static byte[] nv21(BarcodeFormat format, String text, int width, int height) throws Exception {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        System.arraycopy(luminance(format, text, width, height), 0, frame, 0, width * height);
        return frame;
    }
}
