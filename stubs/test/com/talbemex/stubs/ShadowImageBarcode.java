// Stand-in for the native library libImageBarcode (the native methods of ReaderBarcode): a
// Robolectric shadow that decodes the luminance of the frame's read region with ZXing and answers
// in the JSON that NativeQRBarData parses. Every inverted-read-interval-th frame is also read
// inverted; the consecutive-read option is not applied (each read stands alone).
package com.talbemex.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.talbemex.dms.internal.readers.barcodereader.ReaderBarcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * nativeInitialize records the symbology mask and returns a new handle from a counter shared by
 * all instances, and nativeSetOptions records the inverted-read interval; both settings are kept
 * on the shadow object, and the handle passed back to the other methods is not used.
 * nativeReadImage copies the crop region into one luminance byte per pixel and decodes it with
 * ZXing, limited to the formats the mask enables. It returns null for an image format it does not
 * handle, for no find, or for a result whose symbology bit is outside the mask. Otherwise toJson
 * reports the bounding box of the result points as four corners, the decoded text as UTF-8 hex,
 * and the elapsed milliseconds.
 */
@Implements(value = ReaderBarcode.class, isInAndroidSdk = false)
public class ShadowImageBarcode {
    // core image formats (BaseNativeReader)
    private static final int FORMAT_YVU420SP = 1;
    private static final int FORMAT_ARGB = 4;
    private static final int FORMAT_YUV420P = 5;

    // symbology bits (BaseReader.ImageSymbology)
    private static final int UPCA = 1 << 4, UPCE = 1 << 5, EAN13 = 1 << 6, EAN8 = 1 << 7,
            CODE39 = 1 << 8, CODE128 = 1 << 9, DATABAR = 1 << 10, DATABAR_EXPANDED = 1 << 11,
            QRCODE = 1 << 16, ITF_GTIN14 = 1 << 19, ITF_VARIABLE = 1 << 20;
    private static final char GS = '\u001d';

    private static final AtomicLong nextHandle = new AtomicLong(1);

    private int symbologies;
    private int invertedReadInterval;

    @Implementation
    protected long nativeInitialize(final int symbologies) {
        this.symbologies = symbologies;
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void nativeSetOptions(final long instance, final int invertedReadInterval, final boolean requireConsecutive) {
        this.invertedReadInterval = invertedReadInterval;
    }

    @Implementation
    protected void nativeUninitialize(final long instance) {
    }

    @Implementation
    protected String nativeReadImage(final long instance, final Object dataBuffer, final int width, final int height,
                                     final int rowBytes, final int offsetX, final int offsetY, final int cropWidth,
                                     final int cropHeight, final int imageFormat, final int frameNumber) {
        long start = System.currentTimeMillis();
        ByteBuffer buffer = ((ByteBuffer) dataBuffer).duplicate();
        buffer.clear();
        byte[] luminance = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                int luma;
                if (imageFormat == FORMAT_ARGB) {
                    // Bitmap.copyPixelsToBuffer on this host (Robolectric's bitmaps) writes each
                    // pixel as the int 0xAARRGGBB, high byte first
                    int i = (offsetY + y) * rowBytes + (offsetX + x) * 4;
                    luma = ((buffer.get(i + 1) & 0xff) + 2 * (buffer.get(i + 2) & 0xff) + (buffer.get(i + 3) & 0xff)) / 4;
                } else if (imageFormat == FORMAT_YVU420SP || imageFormat == FORMAT_YUV420P) {
                    luma = buffer.get((offsetY + y) * rowBytes + offsetX + x) & 0xff;
                } else {
                    return null;
                }
                luminance[y * cropWidth + x] = (byte) luma;
            }
        }

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsOf(symbologies));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (invertedReadInterval > 0 && frameNumber % invertedReadInterval == 0) {
            hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, cropWidth, cropHeight, 0, 0, cropWidth, cropHeight, false))), hints);
        } catch (NotFoundException e) {
            return null;
        }
        int type = typeOf(result);
        if ((type & symbologies) == 0) {
            return null;
        }
        try {
            return toJson(result, type, frameNumber, (int) (System.currentTimeMillis() - start));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<BarcodeFormat> formatsOf(int mask) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((mask & UPCA) != 0) formats.add(BarcodeFormat.UPC_A);
        if ((mask & UPCE) != 0) formats.add(BarcodeFormat.UPC_E);
        if ((mask & EAN13) != 0) formats.add(BarcodeFormat.EAN_13);
        if ((mask & EAN8) != 0) formats.add(BarcodeFormat.EAN_8);
        if ((mask & CODE39) != 0) formats.add(BarcodeFormat.CODE_39);
        if ((mask & CODE128) != 0) formats.add(BarcodeFormat.CODE_128);
        if ((mask & DATABAR) != 0) formats.add(BarcodeFormat.RSS_14);
        if ((mask & DATABAR_EXPANDED) != 0) formats.add(BarcodeFormat.RSS_EXPANDED);
        if ((mask & QRCODE) != 0) formats.add(BarcodeFormat.QR_CODE);
        if ((mask & (ITF_GTIN14 | ITF_VARIABLE)) != 0) formats.add(BarcodeFormat.ITF);
        return formats;
    }

    private static int typeOf(Result result) {
        switch (result.getBarcodeFormat()) {
            case UPC_A: return UPCA;
            case UPC_E: return UPCE;
            case EAN_13: return EAN13;
            case EAN_8: return EAN8;
            case CODE_39: return CODE39;
            case CODE_128: return CODE128;
            case RSS_14: return DATABAR;
            case RSS_EXPANDED: return DATABAR_EXPANDED;
            case QR_CODE: return QRCODE;
            case ITF: return result.getText().length() == 14 ? ITF_GTIN14 : ITF_VARIABLE;
            default: return 0;
        }
    }

    /**
     * DataBar results as GS1 element strings: a DataBar carries a GTIN (AI 01); DataBar Expanded
     * text "(AI)value..." loses its brackets, with a GS after each value but the last.
     */
    private static String codeOf(Result result) {
        String text = result.getText();
        if (result.getBarcodeFormat() == BarcodeFormat.RSS_14) {
            return "01" + text;
        }
        if (result.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED && text.startsWith("(")) {
            StringBuilder sb = new StringBuilder();
            for (String element : text.substring(1).split("\\(")) {
                if (sb.length() > 0) sb.append(GS);
                sb.append(element.replace(")", ""));
            }
            return sb.toString();
        }
        return text;
    }

    private static String toJson(Result result, int type, int frameNumber, int elapsed) throws JSONException {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        ResultPoint[] resultPoints = result.getResultPoints();
        if (resultPoints != null) {
            for (ResultPoint p : resultPoints) {
                if (p == null) continue;
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
        }
        JSONArray locations = new JSONArray();
        if (minX <= maxX) {
            int[][] corners = {{(int) minX, (int) minY}, {(int) maxX, (int) minY}, {(int) maxX, (int) maxY}, {(int) minX, (int) maxY}};
            JSONArray points = new JSONArray();
            for (int[] c : corners) {
                points.put(new JSONArray().put(c[0]).put(c[1]));
            }
            locations.put(new JSONObject().put("points", points));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : codeOf(result).getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        JSONObject barcode = new JSONObject().put("code", hex.toString()).put("type", type)
                .put("decoder", result.getBarcodeFormat().name());
        JSONObject perf = new JSONObject().put("operation", 0).put("time", elapsed).put("success", 1);
        return new JSONObject().put("locations", locations).put("barcodes", new JSONArray().put(barcode))
                .put("perfdata", new JSONArray().put(perf)).put("frame", frameNumber).toString();
    }
}
