/*
 * Holds the timestamp, duration, expected duration and kind of one reader operation or dropped
 * frame, as summed by the entry list.
 */
package com.talbemex.dms.internal.scheduler;

public class TimeEntry {
    public enum TimeEntryType {
        Buffering,
        Waiting,
        Reading,
        Dropped_Scheduler,
        Dropped_Perf
    }

    long mTimestamp;
    long mElapsedMs;
    final long mExpectedDurationMs;
    final TimeEntryType mType;

    /**
     * Stores the start time in mElapsedMs. completeTimeOp later replaces it with the duration and
     * sets the timestamp to the completion time.
     */
    TimeEntry(long expectedDurationMs, TimeEntryType type) {
        mElapsedMs = System.currentTimeMillis();
        mExpectedDurationMs = expectedDurationMs;
        mType = type;
    }

    TimeEntry(long timeMs, long expectedDurationMs, TimeEntryType type) {
        mTimestamp = System.currentTimeMillis();
        mElapsedMs = timeMs;
        mExpectedDurationMs = expectedDurationMs;
        mType = type;
    }

    void completeTimeOp() {
        mTimestamp = System.currentTimeMillis();
        mElapsedMs = mTimestamp - mElapsedMs;
    }

    long getElapsedMs() {
        return mElapsedMs;
    }
}
