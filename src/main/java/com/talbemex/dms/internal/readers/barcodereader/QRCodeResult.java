/*
 * Wraps a decoded QR code string, hands it to the QRCodeResolver base, keeps its own reference to
 * it, and reports whether any character needs more than one UTF-8 byte.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import com.talbemex.dms.imported.utils.QRCodeResolver;

import java.io.UnsupportedEncodingException;

public class QRCodeResult extends QRCodeResolver
{
    /**
     * Stops at the first character that encodes to more than one byte, such as 'é', which takes
     * two. An empty code returns false.
     */
    public boolean containsMultiByte() {
        boolean bRet = false;
        for (char c : mCode.toCharArray()) {
            try {
                bRet = !isSingleByte(c);
            } catch (UnsupportedEncodingException e) {
                break;
            }
            if (bRet)
                break;
        }
        return bRet;
    }

    private final String mCode;

    public String getCode() {
        return mCode;
    }

    QRCodeResult(String code) {
        super(code);
        mCode = code;
    }

    private boolean isSingleByte(char c) throws UnsupportedEncodingException {
        return Character.toString(c).getBytes("UTF-8").length == 1;
    }
}
