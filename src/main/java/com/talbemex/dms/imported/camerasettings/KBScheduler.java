package com.talbemex.dms.imported.camerasettings;

/**
 * Starts the knowledge-base download, and starts it again after a failed one.
 */
public class KBScheduler {
    public void start() {
        KBDownload.getInstance().download();
    }

    public void reset() {
        start();
    }
}
