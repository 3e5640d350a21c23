/*
 * Keeps one process-wide Metrics object whose switch gates two report calls. Neither call sends
 * anything; while reporting is enabled, each only writes a debug log line.
 */
package com.talbemex.dms.imported.utils;

import android.util.Log;

import com.talbemex.dms.payload.Payload;

/**
 * Metric reporting. No metrics endpoint is given, so nothing is sent.
 */
public class Metrics
{
    private static final String TAG = "Metrics";
    private static Metrics mInstance;

    /**
     * Starts enabled, so reports are logged until enableMetricReporting(false) is called.
     */
    private boolean mEnabled = true;

    public static synchronized Metrics getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new Metrics();
        }
        return mInstance;
    }

    public synchronized void enableMetricReporting(boolean enable)
    {
        mEnabled = enable;
    }

    public synchronized void reportReadMetric(Payload payload)
    {
        // A null payload is skipped silently, even while enabled.
        if (mEnabled && payload != null)
        {
            Log.d(TAG, "No metrics endpoint: the read of " + payload.getSymbology().getName() + " is not sent");
        }
    }

    public synchronized void reportOneTimeAppMetrics()
    {
        if (mEnabled)
        {
            Log.d(TAG, "No metrics endpoint: app metrics are not sent");
        }
    }
}
