/*
 * Keeps a growing list of labelled float totals and renders all labels, or all totals, as
 * comma-separated text in the same order. Callers register once with addLogger and then clear, add
 * to, set or read an entry by the index it returned. Registration, listing, adding and setting
 * lock the list itself.
 */
package com.talbemex.dms.internal.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoggingSet {
    /**
     * Pairs a label with a running total that starts at 0.
     */
    class LogData {
        String mLabel;
        float mTime;

        LogData(String label) {
            mLabel = label;
        }

        void clearTime() {
            mTime = 0;
        }

        void addToTime(float time) {
            mTime += time;
        }
    }

    private final List<LogData> mEntries;

    public LoggingSet() {
        mEntries = new ArrayList<>();
    }

    /**
     * Appends at the end, so the returned index is the entry count before the call (0 for the
     * first logger). No method removes entries, so an index stays valid.
     */
    public int addLogger(String name) {
        int pos;
        synchronized (mEntries) {
            pos = mEntries.size();
            mEntries.add(pos, new LogData(name));
        }
        return pos;
    }

    public String listNames() {
        StringBuilder result = new StringBuilder();
        synchronized (mEntries) {
            for(LogData entry : mEntries) {
                // A comma goes before an entry only once something has been written.
                if(result.length() != 0)
                    result.append(",");
                result.append(entry.mLabel);
            }
        }
        return result.toString();
    }

    public String listValues() {
        StringBuilder result = new StringBuilder();
        synchronized (mEntries) {
            for(LogData entry : mEntries) {
                if(result.length() != 0)
                    result.append(",");
                // Locale.US keeps the decimal mark a dot, so it cannot be confused with the list
                // separator; 2.5 prints as "2.50".
                result.append(String.format(Locale.US, "%.2f", entry.mTime));
            }
        }
        return result.toString();
    }

    /**
     * pos must be an index returned by addLogger; List.get throws IndexOutOfBoundsException for
     * any other value.
     */
    public void clearValue(int pos) {
        LogData entry = mEntries.get(pos);
        if(entry != null)
            entry.clearTime();
    }

    public void addToValue(int pos, float value) {
        synchronized (mEntries) {
            LogData entry = mEntries.get(pos);
            if(entry != null)
                entry.addToTime(value);
        }
    }

    public void setValue(int pos, float value) {
        synchronized (mEntries) {
            LogData entry = mEntries.get(pos);
            if(entry != null)
                entry.mTime = value;
        }
    }

    public float getValue(int pos) {
        LogData entry = mEntries.get(pos);
        if(entry != null)
            return entry.mTime;
        return 0;
    }
}
