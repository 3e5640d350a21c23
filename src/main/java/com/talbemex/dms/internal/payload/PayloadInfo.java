/*
 * Turns a payload string into structured product data when it meets three conditions. CpmBase must
 * report an image, protocol "KE" and type "WOM1". The native getPayloadInfo then receives
 * "version.value" and returns JSON, and parseJson copies that JSON into a new immutable instance
 * through the private constructor. The getters only read those fields back. Both native methods
 * depend on the "Utils" library, which is loaded when the class is initialized.
 */
package com.talbemex.dms.internal.payload;

import android.util.Log;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.CpmBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadInfo {
    private static final String TAG = PayloadInfo.class.getName();
    private String mUpce;
    private String mGtin14;
    private String mSerialNumber;
    private String mCompanyPrefix;
    private String mItemReference;
    private String mIndicatorDigit;
    /**
     * Holds -1 when the JSON had no SGTIN group, because that is parseJson's starting value.
     */
    private int mFilterValue;
    private String mExtraData;
    private String mExtraDataType;
    private String mDatabar;
    private String mSellBy;
    private String mCount;
    private String mWeightInLbRange1;
    private String mWeightInLbRange2;
    private String mWeightInKgRange1;
    private String mWeightInKgRange2;
    private String mPrice;

    static {
        // Runs once at class initialization; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used at all.
        System.loadLibrary("Utils");
    }

    public String getUpce() {
        return mUpce;
    }

    public String getGtin14() {
        return mGtin14;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getCompanyPrefix() {
        return mCompanyPrefix;
    }

    public String getItemReference() {
        return mItemReference;
    }

    public String getIndicatorDigit() {
        return mIndicatorDigit;
    }

    public int getFilterValue() {
        return mFilterValue;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public String getExtraDataType() {
        return mExtraDataType;
    }

    public String getDatabar() {
        return mDatabar;
    }

    public String getSellBy() {
        return mSellBy;
    }

    public String getCount() {
        return mCount;
    }

    public String getWeightInLbRange1() {
        return mWeightInLbRange1;
    }

    public String getWeightInLbRange2() {
        return mWeightInLbRange2;
    }

    public String getWeightInKgRange1() {
        return mWeightInKgRange1;
    }

    public String getWeightInKgRange2() {
        return mWeightInKgRange2;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Maps the -1 "absent" marker to null; for example, a filter value of 3 yields "3".
     */
    public String getFilterValueAsString() {
        return (mFilterValue == -1) ? null : String.valueOf(mFilterValue);
    }

    /**
     * Only prefix, indicator and serial are checked, so a null item reference is formatted as the
     * text "null". With prefix "0614141", indicator "1", reference "12345" and serial "400", the
     * result is "0614141.112345.400".
     */
    public String getSgtin() {
        if (mCompanyPrefix == null || mIndicatorDigit == null || mSerialNumber == null)
            return null;
        return String.format("%s.%s%s.%s", mCompanyPrefix, mIndicatorDigit, mItemReference, mSerialNumber);
    }

    /**
     * Always returns an empty string, whatever the fields hold.
     */
    public String getDescription() {
        return "";
    }

    /**
     * Returns null when the string fails any of the three checks, when the native lookup returns
     * null, or when parseJson rejects the JSON.
     */
    public static PayloadInfo createPayloadInfo(@NonNull String cpm) {
        CpmBase cpmBase = new CpmBase(cpm);
        PayloadInfo info = null;
        if (cpmBase.isImage() && cpmBase .getProtocol().equals("KE") && cpmBase.getTypeString().equals("WOM1")) {
            String json = getPayloadInfo(String.format("%s.%s", cpmBase.getVersion(), cpmBase.getValue()));
            if (null != json)
                info = parseJson(json);
        }
        return info;
    }

    /**
     * A package-private entry point that lets other code in this package reach the private native
     * conversion.
     */
    static String convertUpceToGtin14(@NonNull String upce) {
        return upceToGtin14(upce);
    }

    private static native String getPayloadInfo(String payloadId);

    private static native String upceToGtin14(String upce);

    /**
     * JSONObject.getString and getInt throw when a key is missing, so one missing required key
     * makes the whole result null. Only upce, gtin14 and databar turn empty strings into null;
     * fields inside the optional groups keep empty strings as they are.
     */
    private static PayloadInfo parseJson(String json) {
        String upce = null;
        String gtin14 = null;
        String serialNumber = null;
        String companyPrefix = null;
        String itemReference = null;
        String indicatorDigit = null;
        int filterValue = -1;
        String extraData = null;
        String extraDataType = null;
        String databar = null;
        String sellBy = null;
        String count = null;
        String weightInLbRange1 = null;
        String weightInLbRange2 = null;
        String weightInKgRange1 = null;
        String weightInKgRange2 = null;
        String price = null;

        try {
            JSONObject rootObject = new JSONObject(json);

            String strUpce = rootObject.getString("upce");
            upce = strUpce.isEmpty() ? null : strUpce;

            String strGtin14 = rootObject.getString("gtin14");
            gtin14 = strGtin14.isEmpty() ? null : strGtin14;

            String strDatabar = rootObject.getString("databar");
            databar = strDatabar.isEmpty() ? null : strDatabar;

            // Each group is read only when its flag equals exactly 1; any other number leaves that
            // group's fields null, and a missing flag aborts the parse.
            if (rootObject.getInt("has_extra_data") == 1) {
                JSONObject spid = rootObject.getJSONObject("spid");
                extraData = spid.getString("extra_data");
                extraDataType = spid.getString("extra_data_type");
            }

            if (rootObject.getInt("has_sgtin") == 1) {
                JSONObject sgtin = rootObject.getJSONObject("sgtin");
                serialNumber = sgtin.getString("serial_number");
                companyPrefix = sgtin.getString("company_prefix");
                itemReference = sgtin.getString("item_reference");
                indicatorDigit = sgtin.getString("indicator_digit");
                // Overwrites the -1 default only in this branch.
                filterValue = sgtin.getInt("filter_value");
            }

            if (rootObject.getInt("has_expanded_fresh") == 1) {
                JSONObject expandedFresh = rootObject.getJSONObject("expanded_fresh");
                sellBy = expandedFresh.getString("sell_by");
                count = expandedFresh.getString("count");
                weightInLbRange1 = expandedFresh.getString("weight_in_lb_range_1");
                weightInLbRange2 = expandedFresh.getString("weight_in_lb_range_2");
                weightInKgRange1 = expandedFresh.getString("weight_in_kg_range_1");
                weightInKgRange2 = expandedFresh.getString("weight_in_kg_range_2");
                price = expandedFresh.getString("price");
            }

            // The arguments are positional and must stay in the constructor's order, since many
            // adjacent parameters are Strings and a swap would still compile.
            return new PayloadInfo(upce, gtin14, serialNumber, companyPrefix, itemReference, indicatorDigit, filterValue,
                                   extraData, extraDataType, databar, sellBy, count, weightInLbRange1, weightInLbRange2,
                                   weightInKgRange1, weightInKgRange2, price);
        } catch (JSONException e) {
            // Writes the entire JSON payload to the debug log.
            Log.d(TAG, "Invalid json format: " + json);
            return null;
        }
    }

    /**
     * Private, so parseJson is the only way an instance is created.
     */
    private PayloadInfo(String upce, String gtin14, String serialNumber, String companyPrefix, String itemReference,
                        String indicatorDigit, int filterValue, String extraData, String extraDataType, String databar,
                        String sellBy, String count, String weightInLbRange1, String weightInLbRange2,
                        String weightInKgRange1, String weightInKgRange2, String price) {
        mUpce = upce;
        mGtin14 = gtin14;
        mSerialNumber = serialNumber;
        mCompanyPrefix = companyPrefix;
        mItemReference = itemReference;
        mIndicatorDigit = indicatorDigit;
        mFilterValue = filterValue;
        mExtraData = extraData;
        mExtraDataType = extraDataType;
        mDatabar = databar;
        mSellBy = sellBy;
        mCount = count;
        mWeightInLbRange1 = weightInLbRange1;
        mWeightInLbRange2 = weightInLbRange2;
        mWeightInKgRange1 = weightInKgRange1;
        mWeightInKgRange2 = weightInKgRange2;
        mPrice = price;
    }
}
