/*
 * Wraps one CPM payload string and exposes it through named representations. The constructor
 * parses the string into a CpmBase, derives payload details from it through PayloadInfoFactory,
 * and settles the symbology. getRepresentation maps a representation's numeric id to a value taken
 * from either the CpmBase or the payload info, and gives null when the payload has no such value.
 * getAllRepresentations runs every enum constant through it. Ids are grouped by hundreds, with
 * plain kinds below 100 and field families from 100 up, so one switch covers them all.
 */
package com.talbemex.dms.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.imported.resolver.ResolveUtils;
import com.talbemex.dms.internal.payload.PayloadInfoBase;
import com.talbemex.dms.internal.payload.PayloadInfoFactory;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.resolved.Payoff;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Payload {
    @Deprecated
    public static final String FastPath_Production = "https://resolver.vendor.example";
    @Deprecated
    public static final String FastPath_Labs = "https://labs-resolver.vendor.example";

    // Package-visible; equals reads another instance's field directly.
    final CpmBase mCpm;
    private final PayloadInfoBase mPayloadInfo;
    private final BaseReader.Symbology mSymbology;

    private static final int OFFSET_SGTIN96 = 100;
    private static final int OFFSET_DATABAR = 200;
    private static final int OFFSET_GS1_AI = 300;
    private static final int OFFSET_SPID = 400;
    private static final int OFFSET_GIAI = 500;

    // Ids for the plain representations. Ids in all groups must be distinct, because each one is a
    // case label in getRepresentation's switch.
    private static final int ID_UPC_A = 1;
    private static final int ID_UPC_E = 2;
    private static final int ID_EAN_13 = 3;
    private static final int ID_EAN_8 = 4;
    private static final int ID_CODE_39 = 5;
    private static final int ID_CODE_128 = 6;
    private static final int ID_DATABAR = 7;
    private static final int ID_QRCODE = 8;
    private static final int ID_GTIN_14 = 9;
    private static final int ID_IMAGE_TALBEMEX = 10;
    private static final int ID_AUDIO_TALBEMEX = 11;
    private static final int ID_DESCRIPTION = 12;
    private static final int ID_UNSTRUCTURED = 13;
    private static final int ID_IMAGE_RECOGNITION = 14;
    private static final int ID_VARIABLE_MEASURE = 15;
    private static final int ID_GIAI = 16;
    private static final int ID_ITF = 17;

    // SGTIN-96 fields use 100 to 105, DataBar 200, GS1 AI fields 300 to 304, SPID 400, and GIAI
    // fields 500 to 501.
    private static final int ID_SGTIN96_STD_FORMAT = 100;
    private static final int ID_SGTIN96_SERIAL = 101;
    private static final int ID_SGTIN96_COMPANY = 102;
    private static final int ID_SGTIN96_REFERENCE = 103;
    private static final int ID_SGTIN96_INDICATOR = 104;
    private static final int ID_SGTIN96_FILTERVALUE = 105;

    private static final int ID_DATABAR_FORMATTED_LIST = 200;

    private static final int ID_GS1_AI_PRICE = 300;
    private static final int ID_GS1_AI_WEIGHT_LB = 301;
    private static final int ID_GS1_AI_WEIGHT_KG = 302;
    private static final int ID_GS1_AI_SELLBYDATE = 303;
    private static final int ID_GS1_AI_ITEMCOUNT = 304;

    private static final int ID_SPID_EXTRA_DATA = 400;

    private static final int ID_GIAI_COMPANYPREFIX = 500;
    private static final int ID_GIAI_ASSETID = 501;

    // GS1 application identifiers used for lookups in the payload info. The last digit of a weight
    // AI is its number of implied decimal places, which is why 2- and 3-decimal variants both
    // exist.
    private static final String AI_GTIN = "01";
    private static final String AI_PRICE = "3922";
    private static final String AI_WEIGHT_LB_2D = "3202";
    private static final String AI_WEIGHT_KG_2D = "3102";
    private static final String AI_WEIGHT_LB_3D = "3203";
    private static final String AI_WEIGHT_KG_3D = "3103";
    private static final String AI_SELL_BY_DATE = "16";
    private static final String AI_COUNT = "30";

    private static final String VMN_PREFIX_UPC_A = "002";
    private static final String VMN_PREFIX_EAN_13 = "02";

    private static final int GIAI_LENGTH = 17;
    private static final int GIAI_COMPANY_LENGTH = 8;
    private static final int GIAI_ASSET_LENGTH = 9;

    // getName returns the display name exactly as given, so GTIN_14 reports "GTIN-14".
    public enum BasicRepresentation implements Representation{
        Image_Talbemex("Image_Talbemex", ID_IMAGE_TALBEMEX),
        Audio_Talbemex("Audio_Talbemex", ID_AUDIO_TALBEMEX),
        UPC_A("UPC_A", ID_UPC_A),
        UPC_E("UPC_E", ID_UPC_E),
        EAN_13("EAN_13", ID_EAN_13),
        EAN_8("EAN_8", ID_EAN_8),
        Code_39("Code_39", ID_CODE_39),
        Code_128("Code_128", ID_CODE_128),
        DataBar("DataBar", ID_DATABAR),
        QRCode("QRCode", ID_QRCODE),
        GTIN_14("GTIN-14", ID_GTIN_14),
        VariableMeasure("Variable Measure", ID_VARIABLE_MEASURE),
        Unstructured_Data("Unstructured Data", ID_UNSTRUCTURED),
        Description("Description", ID_DESCRIPTION),
        ImageRecognition("ImageRecognition", ID_IMAGE_RECOGNITION),
        GIAI("GIAI", ID_GIAI),
        ITF("ITF", ID_ITF);

        protected final String mName;
        protected final int mId;

        BasicRepresentation(String name, int id) {
            mName = name;
            mId = id;
        }

        public String getName() {
            return mName;
        }
        public int getId() {
            return mId;
        }
    };

    // getName puts SGTIN_96 before the field, so SGTIN96_SerialNumber reports
    // "SGTIN_96.SerialNumber".
    public enum Sgtin96Representation implements Representation{
        SGTIN96_Std_Format("Std_Format", ID_SGTIN96_STD_FORMAT),
        SGTIN96_CompanyPrefix("CompanyPrefix", ID_SGTIN96_COMPANY),
        SGTIN96_SerialNumber("SerialNumber", ID_SGTIN96_SERIAL),
        SGTIN96_ItemReference("ItemReference", ID_SGTIN96_REFERENCE),
        SGTIN96_Indicator("IndicatorDigit", ID_SGTIN96_INDICATOR),
        SGTIN_96_FilterValue("FilterValue", ID_SGTIN96_FILTERVALUE);

        protected final String mBaseName = "SGTIN_96";
        protected final String mField;
        protected final int mId;

        Sgtin96Representation(String field, int id) {
            mField = field;
            mId = id;
        }

        public String getName() {
            return mBaseName + "." + mField;
        }
        public int getId() {
            return mId;
        }
    };

    public enum DataBarRepresentation implements Representation{
        DataBar_Formatted_List("FormattedList", ID_DATABAR_FORMATTED_LIST);

        protected final String mBaseName = "DataBar";
        protected final String mField;
        protected final int mId;

        DataBarRepresentation(String field, int id) {
            mField = field;
            mId = id;
        }

        public String getName() {
            return mBaseName + "." + mField;
        }
        public int getId() {
            return mId;
        }

    };

    // Names come out as "GS1_AI." plus the field, such as "GS1_AI.Weight_Kg".
    public enum GS1_AI_Representation implements Representation{
        GS1_AI_Price("Price", ID_GS1_AI_PRICE),
        GS1_AI_WeightLb("Weight_Lb", ID_GS1_AI_WEIGHT_LB),
        GS1_AI_WeightKg("Weight_Kg", ID_GS1_AI_WEIGHT_KG),
        GS1_AI_SellByDate("SellByDate", ID_GS1_AI_SELLBYDATE),
        GS1_AI_ItemCount("ItemCount", ID_GS1_AI_ITEMCOUNT);

        protected final String mBaseName = "GS1_AI";
        protected final String mField;
        protected final int mId;

        GS1_AI_Representation(String field, int id) {
            mField = field;
            mId = id;
        }

        public String getName() {
            return mBaseName + "." + mField;
        }
        public int getId() {
            return mId;
        }

    };

    public enum SimpleProductIDRepresentation implements Representation{
        SPID_ExtraData("ExtraData", ID_SPID_EXTRA_DATA);

        protected final String mBaseName = "SPID";
        protected final String mField;
        protected final int mId;

        SimpleProductIDRepresentation(String field, int id) {
            mField = field;
            mId = id;
        }

        public String getName() {
            return mBaseName + "." + mField;
        }
        public int getId() {
            return mId;
        }

    };

    // GIAI_CompanyPrefix reports "GIAI.Company Prefix"; the space in the field is kept.
    public enum GIAAFieldRepresentation implements Representation{
        GIAI_CompanyPrefix("Company Prefix", ID_GIAI_COMPANYPREFIX),
        GIAI_AssetID("Asset ID", ID_GIAI_ASSETID);

        protected final String mBaseName = "GIAI";
        protected final String mField;
        protected final int mId;

        GIAAFieldRepresentation(String field, int id) {
            mField = field;
            mId = id;
        }

        public String getName() {
            return mBaseName + "." + mField;
        }
        public int getId() {
            return mId;
        }

    };

    // getRepresentation looks up implementations by getId alone, so an id with no matching case
    // always yields null and is left out of getAllRepresentations.
    public interface Representation {
        String getName();
        int getId();
    }

    // getAllRepresentations queries every constant listed here; a new Representation enum must be
    // added to this array to appear in that map.
    private static final Representation[][] mRepTypes = {
            BasicRepresentation.values(),
            Sgtin96Representation.values(),
            DataBarRepresentation.values(),
            GS1_AI_Representation.values(),
            SimpleProductIDRepresentation.values(),
            GIAAFieldRepresentation.values()
    };

    // Order matters: the factory and findSymbology both read mCpm, so they run after it is built,
    // and mSymbology must be set before getRepresentation builds a description.
    public Payload(String payload) {
        mCpm = new CpmBase(payload);
        mPayloadInfo = PayloadInfoFactory.createPayloadInfo(mCpm);
        mSymbology = findSymbology();
    }

    @NonNull public String getPayloadString() {
        return mCpm.getCpmPath();
    }

    public BaseReader.Symbology getSymbology() {
        return mSymbology;
    }

    // Two payloads are equal when their CPM path strings match exactly; null gives false.
    public boolean equals(Payload other) {
        return null != other && mCpm.getCpmPath().compareTo(other.mCpm.getCpmPath()) == 0;
    }

    @Nullable
    public String getRepresentation(Representation rep) {
        String result = null;
        switch (rep.getId()) {
            // Only an unobscured image watermark reports its path; an obscured one yields null.
            case ID_IMAGE_TALBEMEX:
                if (mCpm.isImageWatermark() && !mCpm.isObscured()) {
                    result = mCpm.getCpmPath();
                }
                break;
            case ID_AUDIO_TALBEMEX:
                if (mCpm.isAudio()) {
                    result = mCpm.getCpmPath();
                }
                break;
            case ID_UPC_A:
                // Barcode fields come from the factory-built payload info; which ones are non-null
                // depends on what that object parsed.
                result = mPayloadInfo.getUpca();
                break;
            case ID_UPC_E:
                result = mPayloadInfo.getUpce();
                break;
            case ID_EAN_13:
                result = mPayloadInfo.getEan13();
                break;
            case ID_EAN_8:
                result = mPayloadInfo.getEan8();
                break;
            case ID_CODE_39:
                result = mPayloadInfo.getCode39();
                break;
            case ID_CODE_128:
                result = mPayloadInfo.getCode128();
                break;
            case ID_DATABAR:
                result = mPayloadInfo.getDataBar();
                break;
            // ITF is read straight from the CpmBase value, not from the payload info.
            case ID_ITF:
                if (mCpm.isCodeITF()) {
                    result = mCpm.getValue();
                }
                break;
            case ID_QRCODE:
                result = mPayloadInfo.getQRCode();
                break;
            case ID_GTIN_14:
                result = mPayloadInfo.getGtin14();
                break;
            // Code 39 and Code 128 give the barcode value; the ITF or QR check that follows
            // replaces it when its own flag is set, and any other kind leaves null.
            case ID_UNSTRUCTURED:
                if (mCpm.isCode39() || mCpm.isCode128()) {
                    result = mCpm.getBarcodeValue();
                }
                if (mCpm.isCodeITF()) {
                    result = mCpm.getValue();
                }
                else if (mCpm.isQRCode()) {
                    result =  mCpm.getValue();
                }
                break;
            case ID_IMAGE_RECOGNITION:
                if (mCpm.isImageRecognition()) {
                    result = mCpm.getCpmPath();
                }
                break;
            // Always non-null: the symbology name, then ": ", then a value that depends on the
            // kind. When no branch matches, nothing follows the colon, so a symbology named X
            // gives "X: ".
            case ID_DESCRIPTION:
                StringBuilder resultBuilder = new StringBuilder(mSymbology.getName());
                resultBuilder.append(": ");
                if (mCpm.isAudio() || mCpm.isMobileWatermark() || mCpm.isImageRecognition()) {
                    resultBuilder.append(mCpm.getCpmPath());
                } else if (mCpm.isGiai()) {
                    // GIAI payloads read the value stored under version 8, subtype 1.
                    resultBuilder.append(mCpm.getValueForVersionAndSubtype(8,1));
                } else if (mCpm.isProductWatermark()) {
                    String barcodeValue = mCpm.getBarcodeValue();
                    // A product watermark with no barcode value falls back to the GTIN-14 from the
                    // payload info.
                    if (barcodeValue.isEmpty()) {
                        barcodeValue = mPayloadInfo.getGtin14();
                    }
                    resultBuilder.append(barcodeValue);
                } else if (mCpm.is1DBarCode()) {
                    resultBuilder.append(mCpm.getBarcodeValue());
                } else if (mCpm.isQRCode()) {
                    resultBuilder.append(mCpm.getValue());
                }
                result = resultBuilder.toString();
                break;
            case ID_VARIABLE_MEASURE:
                result = mPayloadInfo.getVariableMeasure();
                break;
            case ID_GIAI:
                result = mPayloadInfo.getGIAIValue();
                break;
            // Each SGTIN-96 field comes from its own getter on the payload info.
            case ID_SGTIN96_STD_FORMAT:
                result = mPayloadInfo.getSgtin();
                break;
            case ID_SGTIN96_SERIAL:
                result = mPayloadInfo.getSerialNumber();
                break;
            case ID_SGTIN96_COMPANY:
                result = mPayloadInfo.getCompanyPrefix();
                break;
            case ID_SGTIN96_REFERENCE:
                result = mPayloadInfo.getItemReference();
                break;
            case ID_SGTIN96_INDICATOR:
                result = mPayloadInfo.getIndicatorDigit();
                break;
            case ID_SGTIN96_FILTERVALUE:
                result = mPayloadInfo.getFilterValue();
                break;
            case ID_DATABAR_FORMATTED_LIST:
                result = mPayloadInfo.getDataBarFormattedList();
                break;
            // GS1 AI values are looked up by AI code; a null from the lookup is passed through
            // unchanged.
            case ID_GS1_AI_PRICE:
                result = mPayloadInfo.getValueForApplicationIdentifier(AI_PRICE);
                break;
            case ID_GS1_AI_ITEMCOUNT:
                result = mPayloadInfo.getValueForApplicationIdentifier(AI_COUNT);
                break;
            case ID_GS1_AI_SELLBYDATE:
                result = mPayloadInfo.getValueForApplicationIdentifier(AI_SELL_BY_DATE);
                break;
            // Uses the 3-decimal pounds AI first. Only when it is absent does it read the
            // 2-decimal one and rescale it, so callers always get three implied decimals.
            case ID_GS1_AI_WEIGHT_LB:
                result = mPayloadInfo.getValueForApplicationIdentifier(AI_WEIGHT_LB_3D);
                if( result == null ) {
                    result = mPayloadInfo.getValueForApplicationIdentifier(AI_WEIGHT_LB_2D);
                    if( result != null ) {
                        result = convertWeightRange2ToRange3(result);
                    }
                }
                break;
            // Same fallback as the pounds case, for kilograms.
            case ID_GS1_AI_WEIGHT_KG:
                result = mPayloadInfo.getValueForApplicationIdentifier(AI_WEIGHT_KG_3D);
                if( result == null ) {
                    result = mPayloadInfo.getValueForApplicationIdentifier(AI_WEIGHT_KG_2D);
                    if( result != null ) {
                        result = convertWeightRange2ToRange3(result);
                    }
                }
                break;
            case ID_SPID_EXTRA_DATA:
                result = mPayloadInfo.getExtraData();
                break;
            case ID_GIAI_COMPANYPREFIX:
                result = mPayloadInfo.getGIAICompanyPrefix();
                break;
            case ID_GIAI_ASSETID:
                result = mPayloadInfo.getGIAIAssetId();
                break;
        }
        return result;
    }

    @NonNull
    public Map<Representation, String> getAllRepresentations() {
        // HashMap keeps no order. Only non-null values go in, so Description is always present
        // because its value is never null.
        Map<Representation, String> results = new HashMap<>();
        for (Representation[] types : mRepTypes) {
            for (Representation rep : types) {
                String value = getRepresentation(rep);
                if (value != null) {
                    results.put(rep, value);
                }
            }
        }
        return results;
    }

    @Deprecated
    @NonNull
    public String buildFastPathForServer(@NonNull String server) {
        // If the fast path is already an absolute http or https URL, it is returned unchanged.
        // Otherwise one trailing slash is dropped from server and the path is appended, so server
        // "x/" and path "/p" give "x/p".
        String fastpath = getFastPath();
        if (fastpath.startsWith("http:") || fastpath.startsWith("https:")) {
            return fastpath;
        } else {
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            return server + fastpath;
        }
    }

    // Moves a 2-decimal weight to 3 decimals at the same width by dropping the first digit and
    // appending a zero: "001234" (12.34) becomes "012340" (12.340). An empty input makes substring
    // throw; the stack trace is printed and null is returned.
    private String convertWeightRange2ToRange3(@NonNull String weight) {
        String resultsVal = null;
        try{
            resultsVal = weight.substring(1);
            resultsVal = resultsVal + "0";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultsVal;
    }

    // Unresolvable payloads use the content of the first payoff from a simulated resolve, and that
    // payoff must be a Payoff.
    private String getFastPath() {
        // Resolvable payloads build the path from the CPM string, passing the obscured flag along.
        if (ResolveUtils.isResolvable(this)) {
           return ResolveUtils.buildFastPathBasePath(mCpm.getCpmPath(), mCpm.isObscured());
        } else {
            return ResolveUtils.simulateResolver(this).getContentData().getPayoffs().get(0).getContent();
        }
    }

    // Checks run in priority order and the first match wins. An obscured payload is SmartLabel
    // even when it is also an image watermark, and anything that matches nothing stays Undefined.
    private BaseReader.Symbology findSymbology() {
        BaseReader.Symbology result = BaseReader.UndefinedSymbology.Undefined;

        if (mCpm.isObscured()) {
            result = BaseReader.ImageSymbology.Image_SmartLabel;
        } else if (mCpm.isImageWatermark()) {
            result = BaseReader.ImageSymbology.Image_Talbemex;
        } else if (mCpm.isImageRecognition()) {
            result = BaseReader.ImageSymbology.Image_Recognition;
        } else if (mCpm.isQRCode()) {
            result = BaseReader.ImageSymbology.Image_QRCode;
        } else if (mCpm.isAudio()) {
            // Audio whose protocol does not contain AFRE stays Undefined.
            if (mCpm.getProtocol().contains("AFRE")) {
                result = BaseReader.AudioSymbology.Audio_Talbemex;
            }
        } else if (mCpm.is1DBarCode()) {
            String protocol = mCpm.getProtocol();
            // These are substring tests, so order decides overlaps. ITF_GTIN14 is tested before
            // plain ITF, which must match exactly. A protocol that merely contains ITF, is not
            // exactly ITF and does not contain ITF_GTIN14 stays Undefined.
            if (protocol.contains("UPCA")) {
                result = BaseReader.ImageSymbology.Image_1D_UPCA;
            } else if (protocol.contains("UPCE")) {
                result = BaseReader.ImageSymbology.Image_1D_UPCE;
            } else if (protocol.contains("EAN8")) {
                result = BaseReader.ImageSymbology.Image_1D_EAN8;
            } else if (protocol.contains("EAN13")) {
                result = BaseReader.ImageSymbology.Image_1D_EAN13;
            } else if (protocol.contains("CODE39")) {
                result = BaseReader.ImageSymbology.Image_1D_Code39;
            } else if (protocol.contains("CODE128")) {
                result = BaseReader.ImageSymbology.Image_1D_Code128;
            } else if (protocol.contains("DATABAR")) {
                result = BaseReader.ImageSymbology.Image_1D_DataBar;
            } else if (protocol.contains("ITF_GTIN14")) {
                result = BaseReader.ImageSymbology.Image_1D_ITF_GTIN_14;
            } else if (protocol.equals("ITF")) {
                result = BaseReader.ImageSymbology.Image_1D_ITF_Variable;
            }
        }
        return result;
    }

    // Looks up any AI code directly, such as "01", without the weight fallback and rescaling that
    // getRepresentation applies.
    public String getValueForApplicationIdentifier(String ai) {
        return mPayloadInfo.getValueForApplicationIdentifier(ai);
    }
}
