/*
 * Collects a tracker's completed time entries under a lock and reduces them to ElapsedRecord sums.
 * Entries are appended as operations finish, so the list runs in completion order. The windowed
 * sum and the trim rely on that order, and the all-entries sum also empties the list.
 */
package com.talbemex.dms.internal.scheduler;

import java.util.ArrayList;
import java.util.List;

class TimeEntryList {
    private final List<TimeEntry> mCurrent = new ArrayList<>();
    /**
     * Number of frame slots in the data string. Windows with fewer reads and drops are padded with
     * empty pairs up to this count.
     */
    private final static int Max_FrameRate = 30;
    private final Object mLock = new Object();

    void addEntry(TimeEntry entry) {
        synchronized (mLock) {
            mCurrent.add(entry);
        }
    }

    public int size() {
        return mCurrent.size();
    }

    /**
     * The first entry is taken as the oldest. Returning 0 on an empty list makes the caller's
     * window start at now minus the length.
     */
    private long getOldestTimestamp() {
        long oldest = 0;
        if (!mCurrent.isEmpty()) {
            TimeEntry entry = mCurrent.get(0);
            oldest = entry.mTimestamp;
        }

        return oldest;
    }

    /**
     * Removes from the front every entry stamped before now minus limit, stopping at the first
     * newer one.
     */
    public void trim(long limit) {
        long then = System.currentTimeMillis() - limit;
        boolean done = false;

        synchronized (mLock){
            // Drop entries from the front until one is recent enough to keep
            while (!done && mCurrent.size() != 0) {
                TimeEntry current = mCurrent.remove(0);
                if (current.mTimestamp >= then) {
                    mCurrent.add(0, current);
                    done = true;
                }
            }
        }
    }

    ElapsedRecord getElapsedForSegment(long timeLength) {
        ElapsedRecord curr = new ElapsedRecord();
        long now;
        StringBuilder b = new StringBuilder();

        synchronized (mLock) {
            now = System.currentTimeMillis();
            // The window starts at the later of now minus timeLength and the oldest entry, as in
            // the history list.
            long start = Math.max(now - timeLength, getOldestTimestamp());
            int readOps = 0;
            for (TimeEntry holding : mCurrent) {
                // Buffering and waiting entries leave this at -1, so they add time but no column.
                // Reads put their duration here and drops put 0.
                long op = -1;
                if (holding.mTimestamp >= start) {
                    switch (holding.mType) {
                        case Buffering:
                            curr.mTimeBuffering += holding.mElapsedMs;
                            break;
                        case Waiting:
                            curr.mTimeWaiting += holding.mElapsedMs;
                            break;
                        case Reading:
                            curr.mTimeReading += holding.mElapsedMs;
                            curr.mReadOperations += 1;
                            readOps += 1;
                            op = holding.getElapsedMs();
                            break;
                        case Dropped_Scheduler:
                            curr.mDroppedOps_Schedule += 1;
                            readOps += 1;
                            op = 0;
                            break;

                        case Dropped_Perf:
                            curr.mDroppedOps_Perf += 1;
                            readOps += 1;
                            op = 0;
                            break;
                        default:
                            break;
                    }

                    if (op != -1) {
                        if (b.length() != 0) {
                            b.append(", ");
                        }
                        b.append(op);
                        b.append(", ").append(holding.mExpectedDurationMs);
                    }

                    // Every entry type in the window adds its expected duration, including
                    // buffering and waiting.
                    curr.mExpectedTime += holding.mExpectedDurationMs;
                }
            }

            // Each read or drop fills one pair of columns, and the rest of the 30 slots get ",,"
            // so that rows line up. For example, one 20 ms read expected at 33 ms gives "20, 33"
            // and then 29 padding pairs. These are followed by the totals for reading, buffering,
            // expected and elapsed time.
            for (int i = readOps; i < Max_FrameRate; i++) {
                b.append(",,");
            }

            curr.mElapsedTime = now - start;
            b.append(", ").append(curr.mTimeReading);
            b.append(", ").append(curr.mTimeBuffering);
            b.append(", ").append(curr.mExpectedTime);
            b.append(", ").append(curr.mElapsedTime);
            curr.mDataString = b.toString();
        }

        return curr;
    }

    /**
     * Sums every entry regardless of age, then empties the list. Elapsed runs from the oldest
     * entry to now. With an empty list the start is now, so elapsed is 0.
     */
    ElapsedRecord getElapsedRecordForAllEntries() {
        ElapsedRecord curr = new ElapsedRecord();
        long now;

        synchronized (mLock) {
            now = System.currentTimeMillis();
            long start = mCurrent.isEmpty() ? now : getOldestTimestamp();
            for (TimeEntry holding : mCurrent) {
                switch (holding.mType) {
                    case Buffering:
                        curr.mTimeBuffering += holding.mElapsedMs;
                        break;
                    case Waiting:
                        curr.mTimeWaiting += holding.mElapsedMs;
                        break;
                    case Reading:
                        curr.mTimeReading += holding.mElapsedMs;
                        curr.mReadOperations += 1;
                        break;
                    case Dropped_Scheduler:
                        curr.mDroppedOps_Schedule += 1;
                        break;

                    case Dropped_Perf:
                        curr.mDroppedOps_Perf += 1;
                        break;
                    default:
                        break;
                }

                curr.mExpectedTime += holding.mExpectedDurationMs;
            }

            curr.mElapsedTime = now - start;
            mCurrent.clear();
        }

        return curr;
    }
}
