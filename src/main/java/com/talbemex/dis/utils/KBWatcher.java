/*
 * Polls a knowledge-base JSON file in the app's private camerasettings directory on a background
 * thread, and restarts the camera preview when the file's kbVersion changes. The constructor
 * records the file's timestamp and version once, and each poll compares against those fixed
 * values. A restart is requested by posting a stop message and then a start message to a handler
 * on the main looper, which calls the surface view. stop ends polling by setting mDone and
 * interrupting any sleep.
 */
package com.talbemex.dis.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * This thread runs in the background and checks the knowledge base file at a regular interval.
 * If the version has changed it stops the camera and restarts it.
 */
public class KBWatcher {

    private final static String TAG = "KBWatcher";
    private final static int Msg_Start_Preview = 1;
    private final static int Msg_Stop_Preview = 2;
    private final static int SLEEP_TIME = 1000; // milliseconds

    private final File mKBFile;
    /**
     * Zero when the file was missing at construction, so any later poll that finds the file counts
     * as a change.
     */
    private final long mKBTimestamp;
    private final String mKBVersion;

    private final CameraSurfaceView mSurfaceView;
    private final UIHandler mHandler = new UIHandler(this);
    private final Thread mThread;

    private boolean mDone = false;

    /**
     * Holds the watcher weakly so queued messages do not keep it alive; messages that arrive after
     * it is gone are ignored. It is bound to the main looper so the camera calls run on the UI
     * thread.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<KBWatcher> mState;

        UIHandler(KBWatcher state) {
            super(Looper.getMainLooper());
            mState = new WeakReference<KBWatcher>(state);
        }

        @SuppressLint("MissingPermission")
        public void handleMessage(Message msg) {
            if (msg != null) {
                KBWatcher state = mState.get();
                if (state != null) {
                    switch (msg.what) {
                        case Msg_Start_Preview:
                            state.mSurfaceView.startCamera();
                            break;

                        case Msg_Stop_Preview:
                            state.mSurfaceView.stopCamera();
                            break;

                        default:
                            super.dispatchMessage(msg);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Initiates watcher thread for changes to the knowledge base on disk.
     *
     * @param context     application context of the application.
     * @param surfaceView surface view to process the camera preview.
     */
    public KBWatcher(Context context, CameraSurfaceView surfaceView) {
        mSurfaceView = surfaceView;

        // Get the file version and timestamp
        File dir = context.getDir("camerasettings", Context.MODE_PRIVATE);
        mKBFile = new File(dir, "CameraSettingsKB_Android.json");
        if (mKBFile.exists()) {
            mKBTimestamp = mKBFile.lastModified();
            mKBVersion = KBUtils.getKBVersion(mKBFile.getAbsolutePath());
            Log.d(TAG, "KB: file timestamp: " + mKBTimestamp + ", version: " + mKBVersion);
        } else {
            Log.d(TAG, "KB: file doesn't exist");
            mKBTimestamp = 0;
            mKBVersion = null;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "KB: entering runnable");

                // Wait before the first check
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    Log.d(TAG, "KB: sleep interrupted");
                }

                Log.d(TAG, "KB: Runnable starting");
                while (!mDone) {

                    // See if the file exists and if it does check its timestamp
                    long timestamp = 0;

                    // A missing file yields timestamp 0, so deleting a file that existed at start
                    // also counts as a change. getKBVersion then cannot open the file and returns
                    // null, and polling continues.
                    if (mKBFile.exists()) {
                        timestamp = mKBFile.lastModified();
                    }

                    if (timestamp != mKBTimestamp) {
                        Log.d(TAG, "KB: timestamp has changed");

                        // Get the version number
                        String version = KBUtils.getKBVersion(mKBFile.getAbsolutePath());

                        // From here mDone is true. A version equal to the recorded one, ignoring
                        // case, therefore ends the thread with no restart, for example when the
                        // same version is rewritten with a new timestamp.
                        if (version != null) {
                            Log.d(TAG, "KB: new version: " + version);

                            // We are done unless the camera can't be restarted yet
                            mDone = true;

                            // Compare them
                            if (mKBVersion == null || mKBVersion.compareToIgnoreCase(version) != 0) {
                                Log.d(TAG, "KB: versions don't match");

                                // Stop and start are queued in that order on the main looper, so
                                // the preview stops before it restarts. Without a surface view or
                                // a running camera, mDone is reset and the next poll retries
                                // against the same recorded timestamp.
                                if (mSurfaceView != null && mSurfaceView.isCameraRunning()) {

                                    try {
                                        Log.d(TAG, "KB: stopping camera");
                                        mHandler.obtainMessage(Msg_Stop_Preview).sendToTarget();
                                        Log.d(TAG, "KB: restarting camera");
                                        mHandler.obtainMessage(Msg_Start_Preview).sendToTarget();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.d(TAG, "KB: CameraSurfaceView doesn't exist or camera isn't running, we'll try again shortly");
                                    mDone = false;
                                }
                            }
                        } else {
                            // Null means the file could not be read or was not valid JSON, so
                            // polling continues until a parseable file appears.
                            Log.d(TAG, "KB: version is null");
                        }
                    }

                    try {
                        // Skips the sleep once done so the loop exits at once.
                        if (!mDone) {
                            Thread.sleep(SLEEP_TIME);
                        }
                    } catch (InterruptedException e) {
                        Log.d(TAG, "KB: sleep interrupted");
                    }
                }

                Log.d(TAG, "KB: exiting runnable");
            }
        };

        mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Stops the watcher thread.
     */
    public void stop() {
        Log.d(TAG, "KB: Stopping thread");
        // Setting the flag first means an interrupted sleep, whose exception is only logged, falls
        // through to a loop check that then exits.
        mDone = true;
        mThread.interrupt();
    }
}
