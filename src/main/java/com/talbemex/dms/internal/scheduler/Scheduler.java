/*
 * Runs one background thread that periodically collects performance data from every registered
 * reader tracker and publishes it. Registering the first reader starts the thread, and removing
 * the last reader stops it. Each cycle updates all trackers under the reader lock and stores their
 * data strings for getPerfData. It also adds a merged record to the history and hands the latest
 * window of history to listeners. When reads stay scarce the thread sleeps longer, and a tracker
 * finishing an operation interrupts it to restore the one-second cycle.
 */
package com.talbemex.dms.internal.scheduler;

import android.util.Log;

import androidx.annotation.Nullable;

import com.talbemex.dms.internal.utility.LoggingSet;
import com.talbemex.dms.readers.BaseReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scheduler {
    private static final String TAG = "Scheduler";
    private static final boolean Always_Log_Scheduler_Data = false;

    public enum ReaderType{
        Audio,
        Talbemex,
        Barcode
    }

    public enum ReaderPriority {
        Realtime,
        High,
        Medium,
        Low,
        NonScheduled
    }

    /**
     * Sleep lengths in milliseconds for each stage. mSleepTimeIndex picks one, and
     * Scheduler_Stages is the highest valid index.
     */
    private static final long[] Cycle_Length = {1000, 60000, 3600000};
    private static final int Scheduler_Stages = Cycle_Length.length - 1;
    private static final int Read_Threshold = 2;
    private static final int Cycles_Required_For_Change = 5;

    private final List<PerformanceTracker> mReaders = new ArrayList<>();
    private final ElapsedRecordList mHistory = new ElapsedRecordList();
    private final List<PerformanceDataListener> mListeners = new ArrayList<>();
    private final Object mReaderLock = new Object();
    private final Object mListenerLock = new Object();

    private boolean mLogSchedulerData;
    private boolean mHeaderDisplayed;
    private int mCycleCount;
    private LoggingSet mLogger;

    private boolean mShutdown = false;
    private Thread mThread;
    private int mSleepTimeIndex = 0;
    private int mBelowThresholdCycles = 0;

    private final Map<String, String> mPerfData = new HashMap<>();

    private static Scheduler mInstance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static Scheduler getInstance() {
        if (mInstance == null) {
            mInstance = new Scheduler();
        }
        return mInstance;
    }

    private Scheduler() {
        initializeLogging();
    }

    private void initializeLogging() {
        mLogger = new LoggingSet();
        mCycleCount = 0;
        mHeaderDisplayed = false;
        mLogSchedulerData = Always_Log_Scheduler_Data;
    }

    public PerformanceTracker registerReader(String name, ReaderType readerType, BaseReader.PerformanceStrategy strategy, ReaderPriority priority) {
        boolean needToStart = false;

        PerformanceTracker reader = new PerformanceTracker(name, readerType, strategy, priority, mLogger);

        synchronized (mReaderLock) {
            if (mReaders.size() == 0) {
                needToStart = true;
            }
            mReaders.add(reader);
        }

        // The thread is started outside the lock, and only on the transition from no readers to
        // one.
        if (needToStart) {
            startThread();
        }

        return reader;
    }

    public void unregisterReader(PerformanceTracker reader) {
        boolean needToStop = false;

        synchronized (mReaderLock) {
            mReaders.remove(reader);

            if (mReaders.size() == 0) {
                needToStop = true;
            }
        }

        // stopThread joins the thread, and the thread takes mReaderLock each cycle, so the stop
        // happens after the lock is released.
        if (needToStop) {
            stopThread();
        }
    }

    public void addPerformanceListener(PerformanceDataListener listener) {
        synchronized (mListenerLock) {
            mListeners.add(listener);
        }
    }

    public void removePerformanceListener(PerformanceDataListener listener) {
        synchronized (mListenerLock) {
            mListeners.remove(listener);
        }
    }

    public PerformanceTracker getPerformanceTracker(ReaderType type) {
        PerformanceTracker result = null;
        synchronized (mReaderLock) {
            for (PerformanceTracker reader : mReaders) {
                if (reader.mType == type) {
                    result = reader;
                    break;
                }
            }
        }

        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public void setLogSchedulerData(boolean state) {
        mLogSchedulerData = state | Always_Log_Scheduler_Data;
    }

    @Nullable
    public Map<String, String> getPerfData() {
        // Uses mReaderLock because the thread refills mPerfData under it. The caller gets a copy
        // and the map is emptied, so each cycle's strings are returned at most once; the result is
        // null when nothing is pending.
        Map<String, String> result = null;
        synchronized (mReaderLock) {
            if (mPerfData.size() != 0) {
                result = new HashMap<>(mPerfData);
                mPerfData.clear();
            }
        }

        return result;
    }

    void nudge() {
        // Wake the thread so it returns to the shortest cycle
        Thread thread = mThread;
        // At index 0 the thread already runs the shortest cycle, so no interrupt is sent.
        if (mSleepTimeIndex != 0 && thread != null) {
            thread.interrupt();
        }
    }

    private void startThread() {
        mShutdown = false;
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    private void stopThread() {
        // The flag is set before the interrupt so that the loop, woken from its sleep, sees it and
        // exits. The logging state is then reset for the next start.
        mShutdown = true;

        mThread.interrupt();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
        initializeLogging();
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            ElapsedRecord total;
            ElapsedRecord rec;

            // The first sleep gives trackers one cycle of entries before the first update.
            sleepThread(Cycle_Length[0]);

            while (!mShutdown) {
                mCycleCount++;

                // Column names are logged once, starting from the second cycle.
                if (mLogSchedulerData && !mHeaderDisplayed && mCycleCount > 1) {
                    String header = mLogger.listNames();
                    Log.v(TAG, "Sched: " + header);
                    mHeaderDisplayed = true;
                }

                synchronized (mReaderLock) {
                    total = new ElapsedRecord();
                    mPerfData.clear();

                    for (PerformanceTracker reader : mReaders) {
                        ElapsedRecord entry = reader.updatePerformanceData(Cycle_Length[0]);

                        // Audio readers' expected time is left out of the merged total.
                        if (reader.mType == ReaderType.Audio) {
                            entry.mExpectedTime = 0;
                        }

                        // Replace keeps elapsed time at a single reader's window rather than
                        // summing the same window once per reader.
                        total.add(entry, true);
                        mPerfData.put(reader.getName(), entry.mDataString);
                    }

                    mHistory.addEntry(total);
                }

                // Listeners and the threshold check see the last 1 s of history. Entries older than
                // the list's 5 s drop-off time are trimmed.
                rec = mHistory.getElapsedForSegment(Cycle_Length[0], true);

                synchronized (mListenerLock) {
                    for (PerformanceDataListener listener : mListeners) {
                        listener.publishPerformanceData(rec);
                    }
                }

                if (mLogSchedulerData) {
                    String values = mLogger.listValues();
                    Log.v(TAG, "Sched: " + values);
                }

                // If reads stay below Read_Threshold for more than Cycles_Required_For_Change
                // consecutive cycles, the thread moves to the next longer sleep. Six quiet 1 s
                // cycles switch it to 60 s, and six more switch it to 3,600 s, the last stage.
                if (rec.mReadOperations < Read_Threshold) {
                    mBelowThresholdCycles++;
                } else {
                    mBelowThresholdCycles = 0;
                }

                if (mBelowThresholdCycles > Cycles_Required_For_Change) {
                    mBelowThresholdCycles = 0;
                    mSleepTimeIndex++;

                    if (mSleepTimeIndex > Scheduler_Stages) {
                        mSleepTimeIndex = Scheduler_Stages;
                    }
                }

                // An interrupted sleep means a nudge or a shutdown, so the cycle returns to the
                // shortest stage.
                if (!sleepThread(Cycle_Length[mSleepTimeIndex])) {
                    mSleepTimeIndex = 0;
                    mBelowThresholdCycles = 0;
                }
            }
        }

        private boolean sleepThread(long duration) {
            boolean rc = true;

            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                rc = false;
            }

            return rc;
        }
    };

    public interface PerformanceDataListener {
        void publishPerformanceData(ElapsedRecord record);
    }
}
