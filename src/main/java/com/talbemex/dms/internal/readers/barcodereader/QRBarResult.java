/*
 * Holds one decoded barcode: its text, its symbology and the name of the decoder that read it.
 * parseJson reads a hex-encoded "code", a "decoder" name and an integer "type". It turns the hex
 * into bytes and decodes those bytes as UTF-8, and maps the type to a symbology through
 * toBarcodeFormat.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import com.talbemex.dms.readers.BaseReader;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRBarResult {
    private final String mCode;
    private final BaseReader.Symbology mFormat;
    /**
     * Set only by the three-argument constructor; the public two-argument constructor leaves it
     * null.
     */
    private String mReader;

    private static final String TAG_Code = "code";
    private static final String TAG_Type = "type";
    private static final String TAG_Decoder = "decoder";

    public QRBarResult(final int codeType, final String code) {
        mCode = code;
        mFormat = toBarcodeFormat(codeType);
    }

    QRBarResult(int codeType, String code, String reader)
    {
        mCode = code;
        mFormat = toBarcodeFormat(codeType);
        mReader = reader;
    }

    public BaseReader.Symbology getBarcodeSymbology()
    {
        return mFormat;
    }

    public String getReader()
    {
        return mReader;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; for example, the pair "4F"
     * becomes (4<<4)+15 = 79. The resulting bytes are then decoded as UTF-8.
     */
    private static String unHex(String arg) {

        int l = arg.length();
        byte[] raw = new byte[l/2];
        for (int i = 0; i < l; i +=2) {
            int high = Character.digit(arg.charAt(i), 16) << 4;
            int low = Character.digit(arg.charAt(i+1), 16);
            raw[i/2] = (byte) (high + low);
        }
        // Stays empty only if the UTF-8 charset is reported as unsupported.
        String out = "";
        try {
            out = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    public String getCode()
    {
        return mCode;
    }

    /**
     * Picks the first ImageSymbology, in declaration order, whose withinMask accepts the value. If
     * none does, Undefined is returned.
     */
    private BaseReader.Symbology toBarcodeFormat(final int format) {
        BaseReader.Symbology selFormat = BaseReader.UndefinedSymbology.Undefined;

        for (BaseReader.Symbology val : BaseReader.ImageSymbology.values())
        {
            if (val.withinMask(format))
            {
                selFormat = val;
                break;
            }
        }
        return selFormat;
    }

    public static QRBarResult parseJson(final JSONObject jsonResult) {
        QRBarResult result = null;
        try {
            // A missing key or a non-integer type throws JSONException, so null is returned, and
            // NativeQRBarData skips that entry.
            final String unHexString = unHex(jsonResult.getString(TAG_Code));
            final String decoder = jsonResult.getString(TAG_Decoder);
            int symbologyType = jsonResult.getInt(TAG_Type);
            result = new QRBarResult(symbologyType, unHexString,decoder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
