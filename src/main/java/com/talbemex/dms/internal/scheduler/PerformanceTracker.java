/*
 * Measures one reader's operations and throttles how often it reads. The reader brackets each
 * operation with startOperation and endOperation or records a drop, and it calls shouldExecuteRead
 * before each frame. The scheduler thread periodically calls updatePerformanceData. That call sums
 * the last window, publishes values to the shared logging set, moves the skip rate within the
 * bounds for this reader's priority, and trims old entries. The skip rate is the state shared
 * between that adjustment and the per-frame decision.
 */
package com.talbemex.dms.internal.scheduler;

import androidx.annotation.NonNull;

import com.talbemex.dms.internal.utility.LoggingSet;
import com.talbemex.dms.readers.BaseReader;

import java.util.Locale;

public class PerformanceTracker {
    private static final String TAG = "PerformanceTracker";
    private static final boolean Log_Performance_Data = false;
    private static final String Entry_Read = " Read";
    private static final String Entry_Dropped_Sched = " Dropped - scheduler";
    private static final String Entry_Dropped_Perf = " Dropped - perf";
    private static final String Entry_PerfRate = " Perf Rate";
    private static final String Entry_PerfTarget = " Perf Target";
    private static final String Entry_SkipRate = " Skip Rate";

    private static class PerformanceParameters {
        final int mMinSkipLevel;
        final int mMaxSkipLevel;
        final float mMaxUtilizationLevel;

        PerformanceParameters(int minLevel, int maxLevel, float utilLevel) {
            mMinSkipLevel = minLevel;
            mMaxSkipLevel = maxLevel;
            mMaxUtilizationLevel = utilLevel;
        }
    }

    /**
     * Holds one row per ReaderPriority, indexed by ordinal. Each row gives the minimum and maximum
     * skip rate and the read-to-expected time ratio above which skipping increases. Realtime's
     * bounds of 0 keep its skip rate at 0.
     */
    private static final PerformanceParameters[] mParameters = {
            new PerformanceParameters(0, 0,1.2f),
            new PerformanceParameters(1, 4,0.8f),
            new PerformanceParameters(2, 6, 0.75f),
            new PerformanceParameters(3, 8, 0.4f),
            new PerformanceParameters(0, 0,0f)
    };

    private final TimeEntryList mEntries = new TimeEntryList();
    private int mCurrentSkipRate;
    private int mLastFrameProcessed;
    private int mFrameNumber;
    private String mName;
    private int mPriorityOrdinal;
    Scheduler.ReaderType mType;
    private BaseReader.PerformanceStrategy mStrategy;
    private Scheduler.ReaderPriority mPriority;

    private Scheduler mScheduler;

    private LoggingSet mLogger;
    private int mLogId_Read;
    private int mLogId_Drop_Sched;
    private int mLogId_Drop_Perf;
    private int mLogId_Perf;
    private int mLogId_Target;
    private int mLogId_Skip;

    PerformanceTracker(@NonNull String name, Scheduler.ReaderType type, BaseReader.PerformanceStrategy strategy, Scheduler.ReaderPriority priority, LoggingSet logger) {
        // Rows of mParameters are looked up by priority ordinal, so the table must have exactly
        // one row per priority.
        if (Scheduler.ReaderPriority.values().length != mParameters.length) {
            throw new AssertionError("Mismatched array");
        }

        mName = name;
        mType = type;
        mStrategy = strategy;
        mPriority = priority;
        mPriorityOrdinal = mPriority.ordinal();
        mCurrentSkipRate = mParameters[mPriorityOrdinal].mMinSkipLevel;


        mLogger = logger;
        mLogId_Read = mLogger.addLogger(mName + Entry_Read);
        mLogId_Drop_Sched = mLogger.addLogger(mName + Entry_Dropped_Sched);
        mLogId_Drop_Perf = mLogger.addLogger(mName + Entry_Dropped_Perf);
        mLogId_Perf = mLogger.addLogger(mName + Entry_PerfRate);
        mLogId_Target = mLogger.addLogger(mName + Entry_PerfTarget);
        mLogId_Skip = mLogger.addLogger(mName + Entry_SkipRate);

        mScheduler = Scheduler.getInstance();
    }

    public ElapsedRecord getTimeData() {
        return mEntries.getElapsedRecordForAllEntries();
    }

    public void setPerformanceStrategy(BaseReader.PerformanceStrategy strategy) {
        mStrategy = strategy;
    }

    public BaseReader.PerformanceStrategy getPerformanceStrategy() {
        return mStrategy;
    }

    public String getName() {
        return mName;
    }

    /**
     * Only creates the entry and starts its clock; nothing is recorded until endOperation.
     */
    public TimeEntry startOperation(TimeEntry.TimeEntryType type, long expectedDuration) {
        return new TimeEntry(expectedDuration, type);
    }

    /**
     * Nudging the scheduler pulls its thread back to the shortest cycle after it has slowed down
     * for lack of reads.
     */
    public long endOperation(TimeEntry entry) {
        entry.completeTimeOp();
        mEntries.addEntry(entry);

        mScheduler.nudge();

        return entry.getElapsedMs();
    }

    public void dropFrame(long expectedDuration, boolean schedulerCondition) {
        TimeEntry.TimeEntryType type = schedulerCondition ?
                TimeEntry.TimeEntryType.Dropped_Scheduler :
                TimeEntry.TimeEntryType.Dropped_Perf;

        // A drop has zero elapsed time but carries its expected duration, so it still counts
        // toward expected time in the window sums.
        TimeEntry entry = new TimeEntry(0, expectedDuration, type);
        mEntries.addEntry(entry);
    }

    public void signalFrameDropped(long expectedDuration, boolean schedulerCondition) {
        dropFrame(expectedDuration, schedulerCondition);

        // Counts the dropped frame toward the gap that shouldExecuteRead compares with the skip
        // rate.
        mFrameNumber++;
    }

    public boolean shouldExecuteRead() {
        boolean rc;

        if (mStrategy == BaseReader.PerformanceStrategy.Streaming_Unmanaged || mStrategy == BaseReader.PerformanceStrategy.File) {
            rc = true;
        } else if (mPriority == Scheduler.ReaderPriority.NonScheduled) {
            rc = true;
        } else {
            rc = true;
            // A frame runs only once more than mCurrentSkipRate frames have passed since the last
            // frame that ran. With a skip rate of 2 and both counters at 0, frames 0, 1 and 2 are
            // skipped and frame 3 runs. After that, one frame in three is read. A rate of 0 reads
            // every frame.
            if ((mFrameNumber - mLastFrameProcessed) <= mCurrentSkipRate && mCurrentSkipRate != 0) {
                rc = false;
            } else {
                mLastFrameProcessed = mFrameNumber;
            }
            mFrameNumber++;
        }
        return rc;
    }

    ElapsedRecord updatePerformanceData(long timeSegment) {
        ElapsedRecord curr = mEntries.getElapsedForSegment(timeSegment);

        int maxSkipLevel = mParameters[mPriorityOrdinal].mMaxSkipLevel;
        int minSkipLevel = mParameters[mPriorityOrdinal].mMinSkipLevel;
        float maxUtilization = mParameters[mPriorityOrdinal].mMaxUtilizationLevel;

        // not interested in these values for audio
        if (mType != Scheduler.ReaderType.Audio) {
            if (curr.mReadOperations != 0) {
                curr.mDataString = String.format(Locale.US, "%s, %.2f, %d", curr.mDataString, curr.fractionOfExpected(), mCurrentSkipRate);
            }

            if (!Log_Performance_Data) {
                mLogger.setValue(mLogId_Read, curr.mReadOperations);
                mLogger.setValue(mLogId_Drop_Sched, curr.mDroppedOps_Schedule);
                mLogger.setValue(mLogId_Drop_Perf, curr.mDroppedOps_Perf);
                mLogger.setValue(mLogId_Perf, curr.fractionOfExpected());
                mLogger.setValue(mLogId_Target, maxUtilization);
                mLogger.setValue(mLogId_Skip, mCurrentSkipRate);
            }
        }

        // When read time exceeds the allowed fraction of expected time, the skip rate rises by one
        // per update; otherwise it falls by one, and each change is clamped to this priority's
        // bounds. For High (1 to 4, 0.8), 900 ms read against 1000 ms expected gives 0.9 and moves
        // the rate from 1 to 2. A window with no expected time gives 0 and lowers the rate.
        if (curr.fractionOfExpected() > maxUtilization) {
            if (mCurrentSkipRate < maxSkipLevel) {
                mCurrentSkipRate++;
            }
        } else {
            if (mCurrentSkipRate > minSkipLevel) {
                mCurrentSkipRate--;
            }
        }

        // Entries completed before this segment are dropped from the front of the list.
        mEntries.trim(timeSegment);

        return curr;
    }

    public int getCurrentSkipRate() {
        return mCurrentSkipRate;
    }
}
