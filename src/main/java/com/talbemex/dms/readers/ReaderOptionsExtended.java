/*
 * Adds a separate byte-array map next to the inherited string entries; each key lookup touches
 * only one of the two maps, and getKeys reports keys from both.
 */
package com.talbemex.dms.readers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ReaderOptionsExtended extends ReaderOptions
{
    private final HashMap<String, byte[]> mEntriesEx = new HashMap<String, byte[]>();

    @Override
    public Set<String> getKeys()
    {
        // Builds a new set, so the union is a snapshot rather than a live view, and a key present
        // in both maps appears once.
        Set<String> rvalue = new HashSet<String>(super.getKeys());
        rvalue.addAll(mEntriesEx.keySet());

        return rvalue;
    }//method
    public byte[] getValueBytes(String aKey)
    {
        return mEntriesEx.get(aKey);
    }
    public void setValue(String aKey, byte[] aValue)
    {
        mEntriesEx.put(aKey, aValue);
    }
    /**
     * Returns the stored bytes, or null when the options are null or the key has no byte value;
     * string entries are not consulted.
     */
    public static byte[] isOptionSet(@Nullable ReaderOptionsExtended aChecked, @NonNull String aOption)
    {
        byte[] rvalue = null;
        if (aChecked != null) rvalue = aChecked.getValueBytes(aOption);

        return rvalue;
    }//method
}//class
