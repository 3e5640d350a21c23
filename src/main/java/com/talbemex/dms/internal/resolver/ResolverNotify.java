/*
 * Moves resolve results and errors from any calling thread onto the Android main thread before
 * handing them out. onPayloadResolved and onError only post a message to a Handler bound to the
 * main Looper. When that message is handled, the current BaseResolver receives it first, then each
 * ResolveListener returned by the ProvideListenerInterface. The handler keeps just a weak
 * reference back to its ResolverNotify, so messages still queued after that object is collected
 * are dropped.
 */
package com.talbemex.dms.internal.resolver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.resolved.BaseResolver;
import com.talbemex.dms.resolved.ResolvedContent;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResolverNotify {

    public interface ProvideListenerInterface {
        List<BaseResolver.ResolveListener> getListeners();
    }

    /**
     * Not final: setResolver can swap it, and messages already queued use whichever resolver is
     * set when they are handled, since handleMessage reads it at that time.
     */
    private BaseResolver mResolver;
    private final ProvideListenerInterface mListenerQuery;
    private final ResolveNotifyHandler mNotifyHandler = new ResolveNotifyHandler(this);

    private static final int MSG_NOTIFY_RESOLVE = 1;
    private static final int MSG_NOTIFY_ERROR = 2;

    // Handler class used to notify consumers on the main thread
    private static class ResolveNotifyHandler extends Handler {
        private static final String TAG = "ResolveNotifyHandler";
        private final WeakReference<ResolverNotify> mState;

        ResolveNotifyHandler(ResolverNotify wrapper) {
            super(Looper.getMainLooper());
            mState = new WeakReference<>(wrapper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the ResolverNotify has been garbage collected, in which case the message
            // is discarded without calling anyone.
            ResolverNotify state = mState.get();
            if (state != null) {
                switch (msg.what) {
                    case MSG_NOTIFY_RESOLVE:
                        ResolvedContent content = null;
                        try {
                            content = (ResolvedContent) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The resolver is always notified before any listener for the same
                        // message.
                        state.mResolver.onPayloadResolved(content);

                        if (state.mListenerQuery != null) {
                            // The list is queried again for every message, so listeners registered
                            // in between are picked up; a null query or null list means only the
                            // resolver is told.
                            List<BaseResolver.ResolveListener> listeners = state.mListenerQuery.getListeners();
                            if (listeners != null) {
                                for (BaseResolver.ResolveListener listener : listeners) {
                                    // Each listener call is wrapped on its own so an exception
                                    // from one listener does not stop the rest from being
                                    // notified.
                                    try {
                                        listener.onPayloadResolved(content);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        break;

                    case MSG_NOTIFY_ERROR:
                        ErrorData errorData = null;
                        try {
                            errorData = (ErrorData) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        state.mResolver.onError(errorData.mPayload, errorData.mErrorCode);

                        if (state.mListenerQuery != null) {
                            List<BaseResolver.ResolveListener> listeners = state.mListenerQuery.getListeners();
                            if (listeners != null) {
                                for (BaseResolver.ResolveListener listener : listeners) {
                                    try {
                                        listener.onError(errorData.mPayload, errorData.mErrorCode);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        break;

                    default:
                        Log.d(TAG, "unknown msg received");
                        // Messages with any other what value are logged and passed on to the base
                        // Handler dispatch.
                        super.dispatchMessage(msg);
                        break;
                }
            }
        }
    }

    public ResolverNotify(BaseResolver resolver, ProvideListenerInterface aListenerQuery) {
        mResolver = resolver;
        mListenerQuery = aListenerQuery;
    }

    public void setResolver(BaseResolver aResolver) {
        mResolver = aResolver;
    }

    public void onPayloadResolved(ResolvedContent aContentContainer) {
        mNotifyHandler.obtainMessage(MSG_NOTIFY_RESOLVE, aContentContainer).sendToTarget();
    }

    public void onError(Payload aPayload, BaseResolver.ResolveError aErrorCode) {
        // Payload and error code are packed into one object because a Message carries a single
        // obj.
        ErrorData data = new ErrorData(aPayload, aErrorCode);
        mNotifyHandler.obtainMessage(MSG_NOTIFY_ERROR, data).sendToTarget();
    }

    private class ErrorData {
        final Payload mPayload;
        final BaseResolver.ResolveError mErrorCode;

        ErrorData(Payload aPayload, BaseResolver.ResolveError aErrorCode) {
            mPayload = aPayload;
            mErrorCode = aErrorCode;
        }
    }
}
