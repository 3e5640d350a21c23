/*
 * Keeps a time-stamped history of merged records and sums those that fall inside a recent window.
 * The scheduler thread appends one record per cycle. It then asks for the last window with
 * trimming on, which discards entries older than the fixed drop-off time. A single lock guards the
 * list.
 */
package com.talbemex.dms.internal.scheduler;

import java.util.ArrayList;
import java.util.List;

class ElapsedRecordList {
    /**
     * Milliseconds an entry stays in the history before trimList removes it.
     */
    private static final long mDropOffTime = 5000L;

    private class ElapsedWithTime {
        final long mTimestamp;
        final ElapsedRecord mRecord;

        ElapsedWithTime(ElapsedRecord rec) {
            mTimestamp = System.currentTimeMillis();
            mRecord = rec;
        }
    }

    private final List<ElapsedWithTime> mCurrent = new ArrayList<>();
    private final Object mLock = new Object();

    void addEntry(ElapsedRecord entry) {
        ElapsedWithTime newEntry = new ElapsedWithTime(entry);

        synchronized (mLock) {
            mCurrent.add(newEntry);
        }
    }

    public int size() {
        return mCurrent.size();
    }

    /**
     * Entries are appended in arrival order, so the first one is the oldest. Returning 0 on an
     * empty list lets the caller's max fall back to now minus the limit.
     */
    private long getOldestTimestamp() {
        long oldest = 0;
        if (!mCurrent.isEmpty()) {
            ElapsedWithTime entry = mCurrent.get(0);
            oldest = entry.mTimestamp;
        }

        return oldest;
    }

    private void trimList() {
        boolean done = false;
        long now = System.currentTimeMillis();

        synchronized (mLock) {
            // Drop entries from the front until one is young enough to keep
            while (!done && mCurrent.size() != 0) {
                ElapsedWithTime current = mCurrent.remove(0);
                long elapsed = now - current.mTimestamp;
                if (elapsed <= mDropOffTime) {
                    mCurrent.add(0, current);
                    done = true;
                }
            }
        }
    }

    /**
     * The start is the later of the window start and the oldest entry, so a history younger than
     * timeLimit reports only its real span. For example, a limit of 1000 with the oldest entry 400
     * ms back gives an elapsed time of 400.
     */
    ElapsedRecord getElapsedForSegment(long timeLimit, boolean doTrim) {
        ElapsedRecord curr = new ElapsedRecord();
        long now;

        synchronized (mLock) {
            now = System.currentTimeMillis();
            long start = Math.max(now - timeLimit, getOldestTimestamp());
            for (int i = 0; i < mCurrent.size(); i++) {
                ElapsedWithTime holding = mCurrent.get(i);
                if (holding.mTimestamp >= start) {
                    curr.add(holding.mRecord, false);
                }
            }

            curr.mElapsedTime = now - start;
        }

        if (doTrim) {
            trimList();
        }

        return curr;
    }
}
