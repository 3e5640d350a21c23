package com.talbemex.dms.imported.camerasettings;

import java.util.List;

/**
 * A device filter of a rule: it matches when one of its entries matches the device value, as an
 * exact match, a part of it or its start. A filter with no entries matches nothing.
 */
public abstract class MatchBase {
    private List<String> mContains;
    private List<String> mMatches;
    private List<String> mStartsWith;

    public void setContains(List<String> contains) { mContains = contains; }
    public void setMatches(List<String> matches) { mMatches = matches; }
    public void setStartsWith(List<String> startsWith) { mStartsWith = startsWith; }

    /** The value of this device that the filter tests. */
    abstract String getDeviceValue();

    boolean matchesDevice() {
        String value = getDeviceValue();
        if (null == value)
            return false;
        FilterStrings target = new FilterStrings(value);
        if (null != mMatches)
            for (String s : mMatches)
                if (target.exactMatch(s))
                    return true;
        if (null != mContains)
            for (String s : mContains)
                if (target.contains(s))
                    return true;
        if (null != mStartsWith)
            for (String s : mStartsWith)
                if (target.startsWith(s))
                    return true;
        return false;
    }
}
