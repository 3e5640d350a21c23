package com.talbemex.dms.payload;

import androidx.annotation.Nullable;

/**
 * Class for basic access to the fields of a payload. This does not structure or interpret any of the information.
 */
public class RawPayload extends Payload
{
    /**
     * False unless set by the two-argument constructor.
     */
    private boolean mIsPrivate;

    public RawPayload(String cpmPath)
    {
        super(cpmPath);
    }

    public RawPayload(String cpmPath, boolean isPrivate)
    {
        super(cpmPath);
        mIsPrivate = isPrivate;
    }

    public RawPayload(Payload payload)
    {
        // Only the payload string is carried over, so mIsPrivate stays false here whatever the
        // source payload was.
        super(payload.getPayloadString());
    }

    /**
     * Return grid location string.
     * @return grid location
     */
    public String getGrid()
    {
        return mCpm.getGrid();
    }

    /**
     * Return protocol string.
     * @return protocol.
     */
    public String getProtocol()
    {
        return mCpm.getProtocol();
    }

    /**
     * Return the type string from the payload.
     * @return type name
     */
    public String getType()
    {
        return mCpm.getTypeString();
    }


    /**
     * Return the payload version string.
     * @return version
     */
    public String getVersion()
    {
        return mCpm.getVersion();
    }

    /**
     * Get the payload subtype.
     * @return subtype, or null if the payload has none
     */
    public String getSubType()
    {
        String retVal = null;
        int subType = mCpm.getSubType();
        // A subtype of -1 means the payload has none, and it is returned as null rather than as
        // the string "-1".
        if(subType != -1)
        {
            retVal = Integer.toString(subType);
        }
        return retVal;
    }

    /**
     * Get the base data value of the payload.
     * @return payload data value
     */
    public String getBaseValue()
    {
        return mCpm.getValue();
    }

    /**
     * Get the value of the payload for the specified version and subtype.
     * @param version Version to look for
     * @param subType Subtype to look for
     * @return value of the field
     */
    @Nullable
    public String getValueForVersionAndSubType(int version, int subType)
    {
        // May return null, so callers must check the result.
        return mCpm.getValueForVersionAndSubtype(version, subType);
    }

    /**
     * return if the payload was private or not.
     * @return true if it was private.
     */
    public boolean isPrivate()
    {
        return mIsPrivate;
    }
}
