package com.talbemex.dms.payload;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.payload.PayloadInfo;

/**
 * This class manages interpreting an sgtin payload.
 * The only interpretation is around the data fields.
 */
public class SgtinInfo
{
    /** Tag for class identification. */
    final static String TAG = SgtinInfo.class.getName();

    private String description;

    private PayloadInfo mPayloadInfo;

    /**
     * Runs once, when the class is first initialized. System.loadLibrary throws
     * UnsatisfiedLinkError if the Utils library cannot be found, and the class then fails to load.
     */
    static
    {
        System.loadLibrary("Utils");
    }

    /**
     * returns the gtin14 value.
     * @return gtin14
     */
    public String getGtin14()
    {
        return mPayloadInfo.getGtin14();
    }

    
    /**
     * return the sgtin.
     * @return sgtin
     */
    public String getSgtin()
    {
        return mPayloadInfo.getSgtin();
    }

    /**
     * Return the description of the struct in a way that is user friendly.
     * @return structure description
     */
    @SuppressWarnings("unused")
    public String getDescription()
    {
        return description;
    }

    /**
     * Return the indicator digit string.
     * @return indicator digit
     */
    @SuppressWarnings("unused")
    public String getIndicatorDigit()
    {
        return mPayloadInfo.getIndicatorDigit();
    }

    /**
     * Return the company prefix field.
     * @return company prefix
     */
    @SuppressWarnings("unused")
    public String getCompanyPrefix()
    {
        return mPayloadInfo.getCompanyPrefix();
    }

    /**
     * Return item reference field.
     * @return item reference
     */
    public String getItemReference()
    {
        return mPayloadInfo.getItemReference();
    }

    /**
     * Return the serial number field.
     * @return serial number
     */
    public String getSerialNumber()
    {
        return mPayloadInfo.getSerialNumber();
    }

    /**
     * Return filter type long integer value.
     * @return filter type
     */
    public long getFilterValue()
    {
        return mPayloadInfo.getFilterValue();
    }

    /**
     * Return filter type string.
     * @return filter type description.
     */
    @SuppressWarnings("unused")
    public String getFilterValueAsString()
    {
        return mPayloadInfo.getFilterValueAsString();
    }

    /**
     * Take the provided payload string and validate if it fits the SGTIN profile. If it does, build and return an SGTIN profile struct. If it does not, return null.
     * @param cpmPath input payload string
     * @return SgtinInfo structure
     */
    public static SgtinInfo getSgtinInfo(@NonNull String cpmPath)
    {
        // must be an image payload of protocol KE, version v9
        CpmBase imageCPM = new CpmBase(cpmPath);
        SgtinInfo ret = null;

        // Only image payloads with protocol "KE" and version "v9" go on to be parsed. Anything
        // else returns null without building a PayloadInfo.
        if(imageCPM.isImage() && imageCPM.getProtocol().equals("KE") && imageCPM.getVersion().equals("v9"))
        {
            PayloadInfo payloadInfo = PayloadInfo.createPayloadInfo(cpmPath);
            // createPayloadInfo can return null even for a payload that passed the check above,
            // and the method then returns null as well.
            if(null != payloadInfo)
                ret = new SgtinInfo(payloadInfo);
        }

        return ret;
    }

    /**
     * Report on the state of the struct. Member: value, member: value, etc.
     * Includes gtin14, sgtin, companyPrefix, indicatorDigit, itemReference, serialNumber, filterValue
     * @return string of format value
     */
    private String describe()
    {
        return String.format(
            "DMSgtinInfo( gtin14:%s sgtin:%s companyPrefix:%s indicatorDigit:%s itemReference:%s serialNumber:%s filterValue:%s)",
            getGtin14(), getSgtin(), getCompanyPrefix(), getIndicatorDigit(), getItemReference(), getSerialNumber(), getFilterValueAsString());
    }

    /**
     * automatically set and build the description string.
     * @param payloadInfo payload partial interpretation info.
     */
    private SgtinInfo(PayloadInfo payloadInfo)
    {
        mPayloadInfo = payloadInfo;
        // describe() reads through mPayloadInfo, so it must be assigned first. The description is
        // built once here, so getDescription returns this snapshot.
        description = describe();
    }

}
