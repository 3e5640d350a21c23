package com.talbemex.dms.readers.image;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Test frames and camera scenes: a barcode rendered by ZXing, centred on a white picture. */
public final class Frames {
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

    /** The picture as a PNG file, for the camera stand-in's scene. */
    public static File png(BarcodeFormat format, String text, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, width, height, luminance(format, text, width, height));
        File file = File.createTempFile("scene", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
