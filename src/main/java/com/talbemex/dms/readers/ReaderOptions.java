/*
 * Holds reader settings as string values keyed by string. The static helpers accept null options
 * and then return false or the caller's default. Integers are stored as decimal text and parsed
 * back by getIntegerValue.
 */
package com.talbemex.dms.readers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Set;

public class ReaderOptions
{
    private final HashMap<String, String> mEntries = new HashMap<String, String>();

    /**
     * Returns the HashMap's live key view, so keys added or removed later show up in it.
     */
    public Set<String> getKeys()
    {
        return mEntries.keySet();
    }//method
    public String getValue(String aKey)
    {
        return mEntries.get(aKey);
    }
    public void setValue(String aKey, String aValue)
    {
        mEntries.put(aKey, aValue);
    }
    /**
     * Stores the decimal form, so 42 is kept as "42".
     */
    public void setValue(String aKey, int aIntegerValue)
    {
        mEntries.put(aKey, Integer.toString(aIntegerValue));
    }
    /**
     * Presence means a non-null value is stored, so a key set to null counts as absent.
     */
    public static boolean isOptionPresent(@Nullable ReaderOptions aChecked, @NonNull String aOption)
    {
        boolean rvalue = false;
        if (aChecked != null)
        {
            rvalue = (aChecked.getValue(aOption) != null);
        }
        return rvalue;
    }
    /**
     * Exact, case-sensitive string comparison; it is false when the options are null or the key is
     * missing.
     */
    public static boolean isOptionSet(@Nullable ReaderOptions aChecked, @NonNull String aOption,
            @NonNull String aValue)
    {
        boolean rvalue = false;
        if (aChecked != null)
        {
            String value = aChecked.getValue(aOption);
            rvalue = ((value != null) && (value.compareTo(aValue) == 0));
        }
        return rvalue;
    }//method
    /**
     * "15" yields 15, while "abc" or "1.5" hits the swallowed NumberFormatException and keeps
     * aDefault; null options or a missing key also return aDefault.
     */
    public static int getIntegerValue(@Nullable ReaderOptions aInput, String aOption, int aDefault)
    {
        int rvalue = aDefault;
        if (aInput != null)
        {
            String readerOption = aInput.getValue(aOption);

            if (readerOption != null)
            {
                try
                {
                    rvalue = Integer.parseInt(readerOption);
                }
                catch (NumberFormatException e)
                {
                }
            }//if
        }//if
        return rvalue;
    }//method

    /**
     * Deprecated.
     */
    @Deprecated
    public static final String ImageRecognitionServer = "ImageRecognitionServer";
    /**
     * Interval for inverted barcode reads.
     */
    public static final String InvertedBarcodeInterval = "InvertedReadInterval";
    /**
     * Deprecated.
     */
    @Deprecated
    public static final String IR_Server_Production = "IR_Server_Production";
    /**
     * Deprecated.
     */
    @Deprecated
    public static final String IR_Server_Labs = "IR_Server_Labs";
    /**
     * Deprecated.
     */
    @Deprecated
    public static final String ImageRecognitionKey = "ImageRecognitionKey";
    /**
     * Deprecated. Do not use.
     */
    @Deprecated
    public static final String ExtendedReadRange = "ExtendedReadRange";
}//class
