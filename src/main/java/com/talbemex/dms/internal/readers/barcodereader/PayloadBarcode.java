/*
 * Builds the CPM path of a decoded barcode once, in the constructor, from its symbology and text.
 * For example, a QR code reading "abc" gives "Barcode.QRCODE.BC.v1.abc". The symbology is mapped
 * by a switch over the image symbologies, and anything else becomes "UNDEFINED".
 */
package com.talbemex.dms.internal.readers.barcodereader;

import com.talbemex.dms.readers.BaseReader;

/**
 * Turns a decoded barcode into a CPM path, grid.protocol.type.version.value, with the grid
 * "Barcode", the protocol named after the symbology (as CpmBase and Payload test it) and the
 * decoded text, unchanged, as the value.
 */
public class PayloadBarcode {
    private static final String Grid = "Barcode";
    private static final String Type = "BC";
    private static final String Version = "v1";

    private final String mCpmPath;

    public PayloadBarcode(QRBarResult result) {
        // The code is appended as is, so dots inside it, as in a web address, add further
        // '.'-separated pieces after the version.
        mCpmPath = Grid + "." + toProtocol(result.getBarcodeSymbology()) + "." + Type + "." + Version + "." + result.getCode();
    }

    public String getCpmPath() {
        return mCpmPath;
    }

    private static String toProtocol(BaseReader.Symbology symbology) {
        String protocol = "UNDEFINED";
        // A symbology that is not an ImageSymbology, including null, skips the switch and stays
        // "UNDEFINED".
        if (symbology instanceof BaseReader.ImageSymbology) {
            switch ((BaseReader.ImageSymbology) symbology) {
                case Image_1D_UPCA:
                    protocol = "UPCA";
                    break;
                case Image_1D_UPCE:
                    protocol = "UPCE";
                    break;
                case Image_1D_EAN13:
                    protocol = "EAN13";
                    break;
                case Image_1D_EAN8:
                    protocol = "EAN8";
                    break;
                case Image_1D_Code39:
                    protocol = "CODE39";
                    break;
                case Image_1D_Code128:
                    protocol = "CODE128";
                    break;
                case Image_1D_DataBar:
                    protocol = "DATABAR";
                    break;
                case Image_1D_DataBar_Expanded:
                    protocol = "DATABAR_EXPANDED";
                    break;
                case Image_QRCode:
                    protocol = "QRCODE";
                    break;
                // The two ITF cases map to different protocols: GTIN-14 to "ITF_GTIN14" and
                // variable length to plain "ITF".
                case Image_1D_ITF_GTIN_14:
                    protocol = "ITF_GTIN14";
                    break;
                case Image_1D_ITF_Variable:
                    protocol = "ITF";
                    break;
                // Image symbologies without a case here also stay "UNDEFINED".
                default:
                    break;
            }
        }
        return protocol;
    }
}
