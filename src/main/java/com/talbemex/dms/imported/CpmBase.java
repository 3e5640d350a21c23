/*
 * Splits a dot-separated path into grid, protocol, type, version and value fields, then answers
 * questions about it: which code family it belongs to, its subtype, and the numeric barcode it
 * carries. Watermark values are hex strings; for v8 and v9 their high bits hold a subtype and the
 * remaining bits hold the payload. Obscuring swaps the value through a fixed hex substitution
 * table and marks the version with a trailing R, and obscured paths report no subtype.
 */
package com.talbemex.dms.imported;

import com.talbemex.dms.imported.resolver.ResolveUtils;
import com.talbemex.dms.payload.Payload;

import java.math.BigInteger;
import java.util.Locale;

public class CpmBase {

    public CpmBase(String cpmPath) {
        mCpmPath = cpmPath;
        // Parsing runs at construction, so every getter reflects the path given here, and a null
        // or empty path leaves all fields EMPTY.
        parseCpmPath();
    }

    public void parseCpmPath() {
        if (null != mCpmPath && !mCpmPath.isEmpty()) {
            // The limit of 5 keeps any further dots inside the value, so "a.b.c.d.e.f" gives the
            // value "e.f".
            String[] tokens = mCpmPath.split("[.]", 5);
            // With fewer than five tokens the array access throws after the earlier fields are
            // set; for "a.b.c" the grid, protocol and type are filled while version and value stay
            // EMPTY.
            try {
                mGrid = tokens[0];
                mProtocol = tokens[1];
                mTypeString = tokens[2];
                mVersion = tokens[3];
                mValue = tokens[4];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //getters
    public String getCpmPath() {
        return mCpmPath;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getGrid() {
        return mGrid;
    }

    public String getTypeString() {
        return mTypeString;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getValue() {
        return mValue;
    }

    public String getObscuredCpmPath(boolean obscure) {

        if (!ResolveUtils.isResolvable(new Payload(mCpmPath)))
            return mCpmPath; // Unresolvable CPMs are returned unchanged

        StringBuilder builder = new StringBuilder();
        String version, value;

        // The value is substituted in both directions through the same table pair, which
        // obscureValueString swaps as needed.
        value = obscureValueString(obscure);

        // Obscuring appends R to the version and revealing drops its last character, so "v7"
        // becomes "v7R" and "v7R" becomes "v7".
        if (obscure)
            version = mVersion + "R";
        else
            version = mVersion.substring(0, mVersion.length() - 1);

        builder.append(mGrid);
        builder.append(".");
        builder.append(mProtocol);
        builder.append(".");
        builder.append(mTypeString);
        builder.append(".");

        builder.append(version);

        builder.append(".");

        builder.append(value);

        return builder.toString();
    }

    //Returns numeric barcode string
    public String getBarcodeValue() {
        if (is1DBarCode()) { //if it is a barcode, just return the barcode value we extracted from the path
            return getValue();
        } else if (isImage() && (getVersion().equalsIgnoreCase("v7") || ((getVersion().equalsIgnoreCase("v8") && getSubType() == Subtype_SmartLabel)))) {
            // Only the low 47 bits carry the number; a value above 10^14 has that boundary
            // subtracted, and the result is zero-padded to 14 digits. A masked value of 10^14 +
            // 123 gives "00000000000123".
            BigInteger maskBarcodeData = new BigInteger(Mask_64Bits_Lower47, 16);
            BigInteger gtinBoundary = new BigInteger(GTIN14_UPCE_Boundary, 10);

            BigInteger bigBarcode = new BigInteger(getValue(), 16);

            bigBarcode = bigBarcode.and(maskBarcodeData);
            if (bigBarcode.compareTo(gtinBoundary) > 0)
                bigBarcode = bigBarcode.subtract(gtinBoundary);

            return String.format(Locale.US, "%014d", bigBarcode.longValue());
        } else return "";
    }

    //Checkers
    public boolean isAudio() {
        return mGrid.contains("Audio");
    }

    /**
     * Anything that is not audio, a 1D barcode or a QR code counts as an image, including image
     * recognition paths.
     */
    public boolean isImage() {
        return !isAudio() && !is1DBarCode() && !isQRCode();
    }

    public boolean isImageWatermark() {
        return mGrid.contains("GC41") && mProtocol.contains("KE");
    }

    public boolean isImageTalbemex() {
        return mGrid.contains("GC41") && mProtocol.contains("KE") && mTypeString.contains("WOM1");
    }

    public boolean isMobileWatermark() {
        return isImageWatermark() && (mVersion.contains("v5") || mVersion.contains("v6"));
    }

    public boolean isProductWatermark() {
        return isImageWatermark() && (mVersion.contains("v7") || mVersion.contains("v8") || mVersion.contains("v9"));
    }

    public boolean isGiai() {
        // A v8 watermark counts here only when the subtype read from its value is 1, the one case
        // where getValueForVersionAndSubtype(8, 1) returns non-null.
        return isImageWatermark() && mVersion.contains("v8") && getValueForVersionAndSubtype(8, 1) != null;
    }

    public boolean isImageRecognition() {
        // Unlike the other grid checks, this one needs the grid to equal "IR" exactly.
        return mGrid.equals("IR") && mProtocol.contains("KE") && mTypeString.contains("WOM1");
    }

    public boolean isEncodedUPCE() {
        if (isImageWatermark())
            if (mVersion.contains("v7") || (mVersion.contains("v8") && (getSubType() == Subtype_SmartLabel))) {
                BigInteger maskBarcodeData = new BigInteger(Mask_64Bits_Lower47, 16);
                BigInteger gtinBoundary = new BigInteger(GTIN14_UPCE_Boundary, 10);

                BigInteger bigBarcode = new BigInteger(getValue(), 16);

                bigBarcode = bigBarcode.and(maskBarcodeData);
                if (bigBarcode.compareTo(gtinBoundary) > 0)
                    return true;
            }

        return false;
    }

    public boolean isWatermarkWithGtin() {
        return isImageWatermark() && containsGtin();
    }

    public boolean isImageRecognitionWithGtin() {

        return isImageRecognition() && containsGtin();
    }

    private boolean containsGtin() {
        // v7 and v9 always count as carrying a GTIN, while v8 does only when the value's bits from
        // 58 upward are zero, the SmartLabel subtype.
        if (mVersion.contains("v7")) {
            return true;
        } else if (mVersion.contains("v9")) {
            return true;
        } else if (mVersion.contains("v8")) {
            BigInteger bigBarcode = new BigInteger(getValue(), 16);
            return bigBarcode.shiftRight(58).intValue() == 0;
        }
        return false;
    }

    /**
     * Gives the number of value bits that hold the subtype for each version: 2 for v9, 6 for v8,
     * none for v5 to v7, and -1 for anything else.
     */
    private int getSubTypeBitsForVersion(int version) {
        // return bits if >= 0, error if negative
        switch (version) {
            case 9:
                return 2;
            case 5:
            case 6:
            case 7:
                return 0;
            case 8:
                return 6;
            default:
                return -1;
        }
    }

    // Returns the subType of a watermark.  Return -1 if not a watermark, or if obscured (its version
    // ends in "R" and its value is substituted).
    public int getSubType() {

        int subType = -1;
        if (null != mVersion && isImageWatermark() && !isObscured())
            switch (Integer.parseInt(mVersion.substring(1))) {
                case 9:
                    // For v9 the subtype is the first two hex digits masked to their low two bits,
                    // so "07..." gives 7 & 3 = 3.
                    subType = Integer.parseInt(getValue().substring(0, 2), 16);
                    subType &= v9_Subtype_Mask;
                    break;
                case 8:
                    BigInteger bigBarcode = new BigInteger(getValue(), 16);
                    // For v8 the subtype is the value's bits from 58 upward, which are six bits in
                    // a 16-digit hex value; "FC00000000000000" gives 63.
                    subType = bigBarcode.shiftRight(58).intValue();
                    break;
                case 5:
                case 6:
                case 7:
                    subType = Subtype_SmartLabel;
                    break;
                default:
                    break;
            }

        return subType;
    }

    // Returns the value for the given protocol version and subType, or null if it does not match
    public String getValueForVersionAndSubtype(int version, int subType) {
        if (isImageWatermark()) {
            int subTypeBits = getSubTypeBitsForVersion(version);
            if (subTypeBits < 0) { // error condition
                return null;
            }

            // A subtype not below 2^bits is rejected: v8 allows 0 to 63, v9 allows 0 to 3, and v5
            // to v7 allow only 0.
            final int subTypeMax = (int) Math.pow(2, subTypeBits); //number of subTypes
            if (subType >= subTypeMax) {
                return null;
            }

            String versionString = String.format(Locale.US, Version_Format, version);
            String ret = null;
            // For v8 and v9 a payload is returned only when the subtype read from the value equals
            // the requested one; v5 to v7 return the whole value.
            if (mVersion.contains(versionString)) {

                int s = getSubType();

                BigInteger m;
                BigInteger v;

                switch (version) {
                    case 9:
                        if (s == subType) {
                            // v9 drops the two leading hex digits that held the subtype.
                            ret = getValue().substring(2);
                        }
                        break;
                    case 8:
                        // v8 keeps the low 58 bits and prints them as 16 uppercase hex digits, so
                        // the subtype bits read as zero.
                        m = new BigInteger(Mask_64Bits_Lower58, 16); // we want 58 bits => 64 - 6 bits for sub type
                        v = new BigInteger(getValue(), 16);
                        if (s == subType)
                            ret = String.format(Locale.US, "%016X", v.and(m));
                        break;
                    case 5:
                    case 6:
                    case 7:
                        ret = getValue();
                        break;
                    default:
                        break;
                }
            }

            return ret;
        } else {
            return null;
        }
    }

    //Code type checkers
    public boolean isQRCode() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("QRCODE");
    }

    public boolean is1DBarCode() {
        return mGrid.contains(BarcodeGrid) && !mProtocol.contains("QRCODE");
    }

    public boolean isCode39() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("CODE39");
    }

    public boolean isDataBar() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("DATABAR");
    }

    public boolean isCode128() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("CODE128");
    }

    public boolean isCodeITF() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("ITF");
    }

    public boolean isCodeITF_GTIN() {
        return mGrid.contains(BarcodeGrid) && mProtocol.contains("ITF_GTIN14");
    }

    public boolean isValidUPCA() {
        String bcValue = getBarcodeValue();

        // Because && binds tighter than ||, this is true for a 1D UPCA, EAN8 or leading-zero EAN13
        // code. It is also true for a GTIN-bearing watermark, recognition or ITF_GTIN14 code that
        // is not encoded UPC-E and whose 14-digit value starts with "00".
        return (is1DBarCode() && (mProtocol.contains("UPCA") || mProtocol.contains("EAN8") || ((mProtocol.contains("EAN13") && bcValue.substring(0, 1).equals("0")))))

                || (isWatermarkWithGtin() || isImageRecognitionWithGtin() || isCodeITF_GTIN())
                && (!isEncodedUPCE() &&
                (bcValue.length() == 14 &&
                        bcValue.substring(0, 2).equals("00")));
    }

    public boolean isValidEAN13() {

        // With the same precedence as isValidUPCA, this is true for any 1D EAN13, EAN8 or UPCA
        // code, or for a GTIN-bearing code that is not encoded UPC-E and has a 14-digit value
        // starting with "0".
        return (is1DBarCode() && (mProtocol.contains("EAN13") || mProtocol.contains("EAN8") || mProtocol.contains("UPCA")))

                ||

                (isWatermarkWithGtin() || isImageRecognitionWithGtin() || isCodeITF_GTIN())
                        && (!isEncodedUPCE() &&
                        ((getBarcodeValue().length() == 14 &&
                                getBarcodeValue().substring(0, 1).equals("0"))
                        ));
    }

    public boolean isValidEAN8() {

        // A GTIN-bearing code qualifies as EAN8 only when its 14-digit value starts with six
        // zeros.
        return (is1DBarCode() && mProtocol.contains("EAN8"))

                ||

                (isWatermarkWithGtin() || isImageRecognitionWithGtin() || isCodeITF_GTIN())
                        && (!isEncodedUPCE() &&
                        ((getBarcodeValue().length() == 14 &&
                                getBarcodeValue().substring(0, 6).equals("000000"))
                        ));
    }

    public boolean isValidUPCE() {

        // This reads as (1D barcode with a UPCE protocol) or an encoded UPC-E watermark.
        return is1DBarCode() && mProtocol.contains("UPCE") || isEncodedUPCE();
    }

    //Checkers for obscured CPMs

    public boolean isObscured() {
        // An obscured path is recognised only by the trailing R that getObscuredCpmPath adds to
        // the version.
        return null != mVersion && mVersion.endsWith("R");
    }

    private int findChar(char target, final char[] array) {
        // Returns the index of target, or -1 when absent, because the loop leaves i equal to the
        // array length when nothing matches.
        int i = -1;
        for (i = 0; i < array.length; i++) {
            if (array[i] == target)
                break;
        }

        if (i == array.length) {
            i = -1;
        }

        return i;
    }

    public String obscureValueString(boolean bObscure) {

        char[] mFrom, mTo;

        StringBuilder obscureValueString = new StringBuilder();

        // Upper-casing lets lower-case hex digits find their entries. Every character must appear
        // in the from table, since an index of -1 cannot be looked up in the to table.
        String upperCaseValue = mValue.toUpperCase(Locale.US);

        // Revealing swaps the two tables, so the same pair both obscures and restores a value.
        if (bObscure) {
            mFrom = this.mFrom;
            mTo = this.mTo;
        } else {
            mFrom = this.mTo;
            mTo = this.mFrom;
        }

        for (int i = 0; i < upperCaseValue.length(); i++) {
            char b = upperCaseValue.charAt(i);

            int index = findChar(b, mFrom);
            obscureValueString.append(mTo[index]);
        }

        return obscureValueString.toString();
    }

    /**
     * Fields default to EMPTY, so checks such as mGrid.contains never see null after a short or
     * missing path.
     */
    protected String mProtocol = EMPTY, mGrid = EMPTY, mTypeString = EMPTY, mVersion = EMPTY, mValue = EMPTY;
    protected final String mCpmPath;

    /**
     * The masks keep the low 47 and 58 bits of a 64-bit value, and the boundary is 10^14 in
     * decimal.
     */
    private static final String Mask_64Bits_Lower47 = "00007fffffffffff";
    private static final String Mask_64Bits_Lower58 = "03ffffffffffffff";
    private static final String GTIN14_UPCE_Boundary = "100000000000000";

    private static final int v9_Subtype_Mask = 0x00000003;

    // subType constants
    private static final int Subtype_SmartLabel = 0;
    private static final int Subtype_HP = 0x3f;

    private static final String Version_Format = "v%d";
    private static final String EMPTY = "";
    private static final String BarcodeGrid = "Barcode";

    /**
     * These tables are index-aligned: a character's position in one table gives its replacement in
     * the other.
     */
    protected static final char mFrom[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    protected static final char mTo[] = {'1', 'C', '6', 'A', '9', 'D', '2', '5', '7', '4', 'B', 'E', '0', '3', 'F', '8'};
}
