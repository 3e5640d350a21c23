package com.talbemex.dms.imported.utils;

import android.util.Log;

import com.talbemex.dms.payload.Payload;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the reads per symbology while metric reporting is enabled. No metrics endpoint is given,
 * so the counts stay in this process and nothing is sent.
 */
public class Metrics
{
    private static final String TAG = "Metrics";
    private static Metrics mInstance;

    private boolean mEnabled = true;
    private final Map<String, Integer> mReadCounts = new HashMap<>();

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
        if (mEnabled && payload != null)
        {
            String name = payload.getSymbology().getName();
            Integer count = mReadCounts.get(name);
            mReadCounts.put(name, count == null ? 1 : count + 1);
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
