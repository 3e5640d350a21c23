/*
 * Holds the summed timings and counts for one measurement window and derives ratios from them. The
 * time-entry lists fill these records and add merges them. The scheduler and its listeners then
 * read them. The fields are package-visible so those lists can write them directly.
 */
package com.talbemex.dms.internal.scheduler;

public class ElapsedRecord {
    long mElapsedTime;

    long mExpectedTime;
    long mTimeBuffering;
    long mTimeWaiting;
    long mTimeReading;
    int mReadOperations;
    int mDroppedOps_Schedule;
    int mDroppedOps_Perf;

    String mDataString;

    /**
     * Every counter is summed and the data strings are joined with ", ". Only elapsed time honours
     * replace, which the scheduler uses so that merging several readers that cover the same window
     * does not multiply the window length.
     */
    public ElapsedRecord add(ElapsedRecord other, boolean replace) {
        if (replace) {
            mElapsedTime = other.mElapsedTime;
        } else {
            mElapsedTime += other.mElapsedTime;
        }

        mExpectedTime += other.mExpectedTime;
        mTimeBuffering += other.mTimeBuffering;
        mTimeWaiting += other.mTimeWaiting;
        mTimeReading += other.mTimeReading;
        mReadOperations += other.mReadOperations;
        mDroppedOps_Schedule += other.mDroppedOps_Schedule;
        mDroppedOps_Perf += other.mDroppedOps_Perf;

        mDataString = mDataString + ", " + other.mDataString;

        return this;
    }

    /**
     * Waiting time is left out of active time, so idleTime counts it as idle.
     */
    public long activeTime() {
        return mTimeBuffering + mTimeReading;
    }

    public long idleTime() {
        return mElapsedTime - (mTimeBuffering + mTimeReading);
    }

    /**
     * This is integer division: 50 ms over 3 reads gives 16.
     */
    public long averageReadTime() {
        if (mReadOperations == 0) {
            return 0;
        } else {
            return mTimeReading / mReadOperations;
        }
    }

    public float utilization() {
        return (float) activeTime() / mElapsedTime;
    }

    public void clear() {
        mElapsedTime = 0;
        mExpectedTime = 0;
        mTimeBuffering = 0;
        mTimeWaiting = 0;
        mTimeReading = 0;
        mReadOperations = 0;
        mDroppedOps_Schedule = 0;
        mDroppedOps_Perf = 0;
        mDataString = null;
    }


    public float averageOverTime(long value, float timeLengthInSeconds) {
        return value / timeLengthInSeconds;
    }

    float fractionOfExpected() {
        float fraction = 0;
        if (mExpectedTime != 0) {
            fraction = (float) mTimeReading / mExpectedTime;
        }

        return fraction;
    }

    public int totalOperations() {
        return mReadOperations + mDroppedOps_Schedule + mDroppedOps_Perf;
    }

    /**
     * Drops from both causes count against all attempts, so 8 reads and 2 drops give 0.2. With no
     * attempts the result is 0.
     */
    public float fractionDropped() {
        float rc = 0.0f;
        int dropped = mDroppedOps_Schedule + mDroppedOps_Perf;
        int total = mReadOperations + dropped;

        if (total != 0) {
            rc = (float) dropped / (float) total;
        }
        return rc;
    }
}
