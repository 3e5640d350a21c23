/*
 * Robolectric test that feeds a VideoCaptureReader NV21 preview frames and expects no reads from
 * frames built with null text, then one QR read of the encoded URL and no errors. An anonymous
 * subclass collects onRead results and onError codes into local lists, and the main looper is
 * idled after each batch so callbacks posted there have run before the assertions.
 */
package com.talbemex.dms.readers.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureReaderTest {
    private static final int W = 320, H = 240;

    @Test
    public void readsQrCodeFromPreviewFrames() throws Exception {
        final List<ReadResult> reads = new ArrayList<>();
        final List<BaseReader.ReaderError> errors = new ArrayList<>();
        ReaderOptions options = new ReaderOptions();
        options.setValue("InvertedReadInterval", "4");
        // ORing the two bitmask values enables both symbologies in one reader.
        int mask = BaseReader.ImageSymbology.Image_Talbemex.getBitmaskValue()
                | BaseReader.ImageSymbology.Image_QRCode.getBitmaskValue();
        VideoCaptureReader reader = new VideoCaptureReader(mask, options, CaptureFormat.YUV420) {
            @Override
            public void onRead(List<ReadResult> results) {
                reads.addAll(results);
            }

            @Override
            public void onError(ReaderError errorCode) {
                errors.add(errorCode);
            }
        };
        String text = "https://example.com/item.html?id=42";
        try {
            byte[] blank = Frames.nv21(BarcodeFormat.QR_CODE, null, W, H);
            // Eight frames per batch, twice the InvertedReadInterval of 4 set above.
            for (int i = 0; i < 8; i++) reader.processImageFrame(blank, W, H);
            // Callbacks posted to the main looper run only when it is idled, so without this the
            // lists would still be empty.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(reads.isEmpty());

            byte[] frame = Frames.nv21(BarcodeFormat.QR_CODE, text, W, H);
            for (int i = 0; i < 8; i++) reader.processImageFrame(frame, W, H);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Released in finally so a failing frame or assertion still frees the reader.
            reader.release();
        }
        assertTrue(errors.isEmpty());
        assertTrue(!reads.isEmpty());
        // The first read must give back the encoded text both as its QRCode representation and as
        // the RawPayload base value.
        Payload payload = reads.get(0).getDecodedPayload();
        assertEquals(text, payload.getRepresentation(Payload.BasicRepresentation.QRCode));
        assertEquals(text, new RawPayload(payload).getBaseValue());
    }
}
