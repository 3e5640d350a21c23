package com.talbemex.dms.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbemex.dms.readers.BaseCaptureReader;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.StatusListenerInterface;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @hide
 */
public class ReaderNotify {
    private BaseCaptureReader mBaseReader;
    /**
     * This flag is only stored and read here. The notify methods below post whether it is set or
     * not.
     */
    private boolean readerEnabled = true;
    private NotificationCompleteListener mCompleteListener;

    private static final int MSG_NOTIFY_READ = 1;
    private static final int MSG_NOTIFY_ERROR = 2;
    private static final int MSG_NOTIFY_LISTENER = 3;

    /**
     * A private class to hold a listener and its data for a handler message
     */
    private class ListenerData {
        final StatusListenerInterface mListener;
        public final DataDictionary mMetadata;
        final boolean mIsImage;

        ListenerData(StatusListenerInterface listener, DataDictionary metadata, boolean isImage) {
            mListener = listener;
            mMetadata = metadata;
            mIsImage = isImage;
        }
    }

    /** Message handler for posting notification callbacks to the main thread.
     *  Holds only a WeakReference to its owner so it doesn't keep it alive.
     */
    private final ReaderNotifyHandler mNotifyHandler = new ReaderNotifyHandler(this);
    private static class ReaderNotifyHandler extends Handler {
        private static final String TAG = "ReaderNotifyHandler";
        private final WeakReference<ReaderNotify> mState;

        ReaderNotifyHandler(ReaderNotify state) {
            // Bound to the main looper, so every callback runs on the main thread whichever thread
            // posted it.
            super(Looper.getMainLooper());
            mState = new WeakReference<>(state);
        }

        @Override
        public void handleMessage(Message msg) {
            ReaderNotify that = mState.get();
            // Messages that arrive after the owner is collected, or before a reader is set, are
            // dropped. This includes listener notifications, even though those do not use
            // mBaseReader.
            if (that == null || that.mBaseReader == null) {
                return;
            }

            switch (msg.what) {
                case MSG_NOTIFY_READ: {
                    List<ReadResult> results = null;
                    try {
                        // If obj is not a List, the exception is printed and onRead() receives
                        // null.
                        results = (List<ReadResult>) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    that.mBaseReader.onRead(results);
                    break;
                }

                case MSG_NOTIFY_ERROR: {
                    BaseReader.ReaderError error = (BaseReader.ReaderError) msg.obj;
                    that.mBaseReader.onError(error);
                    break;
                }

                case MSG_NOTIFY_LISTENER: {
                    ListenerData data = null;
                    try {
                        data = (ListenerData) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (data.mListener != null) {
                        if (data.mIsImage) {
                            data.mListener.onImageOperationComplete(data.mMetadata);
                        } else {
                            data.mListener.onAudioOperationComplete(data.mMetadata);
                        }
                    }

                    // Runs after the status listener with the same metadata, and also runs when
                    // the status listener is null.
                    if (that.mCompleteListener != null) {
                        that.mCompleteListener.onStatusNotifyComplete(data.mMetadata);
                    }
                    break;
                }

                default: {
                    Log.d(TAG, "unknown msg received");
                    // Message codes other than the three above are passed to the base Handler
                    // dispatch.
                    super.dispatchMessage(msg);
                    break;
                }
            }
        }
    }


    public ReaderNotify(){
    }

    public ReaderNotify(BaseCaptureReader reader) {
        mBaseReader = reader;
    }

    public void setNotificationCompleteListener(NotificationCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * readerEnable is used by the reader to enable or disable a reader
     * and by protecting the call with isReaderEnabled() allows some finer control
     * when issuing onRead and onError notifications
     * @hide
     */
    protected void readerEnable(boolean enable) {
        readerEnabled = enable;
    }

    /**
     * @hide
     */
    protected boolean isReaderEnabled() {
        return readerEnabled;
    }

    /**
     * @hide
     */
    public void setBaseReader(BaseCaptureReader baseReader) {
        mBaseReader = baseReader;
    }

    /**
     * @hide
     */
    public void notifyOfReadResults(List<ReadResult> results) {
        // The list is handed to the main thread by reference, so the caller should not change it
        // after posting.
        mNotifyHandler
            .obtainMessage(MSG_NOTIFY_READ, results)
            .sendToTarget();
    }

    /**
     * @hide
     */
    public void notifyOfError(BaseReader.ReaderError errorCode) {
        mNotifyHandler
            .obtainMessage(MSG_NOTIFY_ERROR, errorCode)
            .sendToTarget();
    }

    /**
     *
     * @param listener listener to be called
     * @param dataset parameter to be passed to the listener
     * @param isImage true for an image operation, false for an audio operation
     * @hide
     */
    public void notifyListener(StatusListenerInterface listener, DataDictionary dataset, boolean isImage) {
        // isImage selects the image or the audio callback when the message is handled.
        ListenerData data = new ListenerData(listener, dataset, isImage);
        mNotifyHandler
                .obtainMessage(MSG_NOTIFY_LISTENER, data)
                .sendToTarget();
    }
}
