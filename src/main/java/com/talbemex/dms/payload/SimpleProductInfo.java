package com.talbemex.dms.payload;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.payload.PayloadInfo;

/**
 * This class manages interpreting a Simple Product payload.
 * The only interpretation is around the data fields.
 */
public class SimpleProductInfo
{
    private String description;

    private PayloadInfo mPayloadInfo;

    static
    {
        // Same one-time load of the Utils library as in SgtinInfo.
        System.loadLibrary("Utils");
    }

    /**
     * Returns the GTIN14.
     * @return GTIN14
     */
    public String getGtin14()
    {
        return mPayloadInfo.getGtin14();
    }

    /**
     * Returns UPC_E code.
     * @return UPC_E
     */
    public String getUpcE()
    {
        return mPayloadInfo.getUpce();
    }

    /**
     * Extra data type.
     * @return extra data type
     */
    public String getExtraDataType()
    {
        return mPayloadInfo.getExtraDataType();
    }

    /**
     * Pull extra data.
     * @return extra data
     */
    public String getExtraData()
    {
        return mPayloadInfo.getExtraData();
    }

    /**
     * Take the provided payload string and validate if it fits the Simple Product profile. If it does, build and return a SimpleProductInfo struct. If it does not, return null.
     * @param cpmPath input payload string
     * @return simple product info struct
     */
    public static SimpleProductInfo getSimpleProductInfo(@NonNull String cpmPath)
    {
        // must be an image payload of protocol KE, version v9
        CpmBase imageCPM = new CpmBase(cpmPath);
        SimpleProductInfo ret = null;

        // Same image, "KE" and "v9" check as SgtinInfo. Nothing here tells an SGTIN payload from a
        // Simple Product one, so one payload string can yield both.
        if(imageCPM.isImage() && imageCPM.getProtocol().equals("KE") && imageCPM.getVersion().equals("v9"))
        {
            PayloadInfo payloadInfo = PayloadInfo.createPayloadInfo(cpmPath);
            if(null != payloadInfo)
                ret = new SimpleProductInfo(payloadInfo);
        }

        return ret;
    }

    /**
     * returns string describing the payload with description: value combos.
     * Includes gtin14, upce, extraDataType, extraData
     * @return description string
     */
    private String describe()
    {
        return String.format("SimpleProductInfo( gtin14:%s upce:%s extraDataType:%s extraData:%s)",
            getGtin14(), getUpcE(), getExtraDataType(), getExtraData());
    }

    /**
     * Build the payload interpretation struct and populate the description.
     * @param payloadInfo payload struct
     */
    private SimpleProductInfo(PayloadInfo payloadInfo)
    {
        mPayloadInfo = payloadInfo;
        // mPayloadInfo must be set before describe(), which calls the getters. The description is
        // built once and not refreshed.
        description = describe();
    }

    /**
     * given an input string, return null if it is null or empty.
     * @param string input string
     * @return the string, or null if it was empty
     */
    @SuppressWarnings("unused")
    private static String makeNullIfEmpty(String string)
    {
        // Both null and "" map to null, and any other string is returned unchanged.
        if(null == string || string.length() == 0)
            return null;

        return string;
    }
}
