/*
 * Uses ImageReader to decode a QR code from an ARGB bitmap and a UPC-A code from an NV21 frame.
 * Both pictures are built by Frames at 320x240, and the test checks the payload representations.
 * Each reader is released right after its one call.
 */
package com.talbemex.dms.readers.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageReaderTest {
    private static final int W = 320, H = 240;
    private static final int MASK = BaseReader.ImageSymbology.Image_Talbemex.getBitmaskValue()
            | BaseReader.ImageSymbology.Image_QRCode.getBitmaskValue()
            | BaseReader.ImageSymbology.Image_1D_UPCA.getBitmaskValue()
            | BaseReader.ImageSymbology.Image_1D_EAN13.getBitmaskValue();

    @Test
    public void readsQrCodeFromBitmapAndUpcAFromNv21Still() throws Exception {
        ReaderOptions options = new ReaderOptions();
        options.setValue("OptionEntry3", "1");
        ImageReader bitmapReader = new ImageReader(MASK, options, CaptureFormat.ARGB8888);
        byte[] y = Frames.luminance(BarcodeFormat.QR_CODE, "Hello, reader", W, H);
        int[] pixels = new int[W * H];
        // Copies each luminance byte into red, green and blue. Multiplying by 0x010101 repeats the
        // 0 to 255 value in all three channels, and 0xff000000 makes the pixel opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | (y[i] & 0xff) * 0x010101;
        Bitmap bitmap = Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
        List<ReadResult> results = bitmapReader.processBitmap(bitmap);
        bitmapReader.release();
        assertNotNull(results);
        assertEquals("Hello, reader", results.get(0).getDecodedPayload().getRepresentation(Payload.BasicRepresentation.QRCode));

        ImageReader stillReader = new ImageReader(MASK, null, CaptureFormat.YUV420);
        stillReader.setPerformanceStrategy(BaseReader.PerformanceStrategy.Streaming_Unmanaged);
        // Frames.nv21 gives W*H luminance bytes followed by W*H/2 chroma bytes set to 128:
        // 320*240*3/2 = 115200 bytes.
        results = stillReader.processImageFrame(Frames.nv21(BarcodeFormat.UPC_A, "036000291452", W, H), W, H);
        stillReader.release();
        assertNotNull(results);
        Payload payload = results.get(0).getDecodedPayload();
        assertEquals(BaseReader.ImageSymbology.Image_1D_UPCA, payload.getSymbology());
        // UPC-A 036000291452 gains one leading zero as EAN-13 and two as GTIN-14.
        assertEquals("036000291452", payload.getRepresentation(Payload.BasicRepresentation.UPC_A));
        assertEquals("0036000291452", payload.getRepresentation(Payload.BasicRepresentation.EAN_13));
        assertEquals("00036000291452", payload.getRepresentation(Payload.BasicRepresentation.GTIN_14));
    }
}
