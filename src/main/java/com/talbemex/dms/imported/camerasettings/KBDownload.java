package com.talbemex.dms.imported.camerasettings;

/**
 * Keeps the state of the knowledge-base download. No address is given for the knowledge base, so
 * nothing is fetched and no download is ever pending: a download succeeds when the knowledge-base
 * file is on the device.
 */
public class KBDownload {
    private static KBDownload mInstance;

    private boolean mLastSuccessful;

    public static synchronized KBDownload getInstance() {
        if (null == mInstance)
            mInstance = new KBDownload();
        return mInstance;
    }

    synchronized void download() {
        mLastSuccessful = CameraOptimizer.getKbFile().exists();
    }

    public synchronized boolean isLastDownloadSuccessful() {
        return mLastSuccessful;
    }

    public boolean isPendingDownload() {
        return false;
    }
}
