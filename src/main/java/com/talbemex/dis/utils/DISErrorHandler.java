/*
 * Routes detector errors either to a registered error listener or, when none is set, to a logged
 * message shown in a modal dialog. The resource-id overloads resolve their strings through the
 * context and pass them to the string overload, so every path meets in one decision.
 */
package com.talbemex.dis.utils;

import android.content.Context;
import android.util.Log;

import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dis.interfaces.DISErrorListener;

public class DISErrorHandler {

    private static final String TAG = "DISErrorHandler";

    private final Context mContext;

    /**
     * Once this is set, every raiseError goes to the listener and the title is dropped;
     * isInitialized reports only whether it is set.
     */
    private DISErrorListener mErrorListener = null;
    private DISErrorMsgDialog mErrorMsgDialog = null;

    public DISErrorHandler(Context context) {
        mContext = context;
    }

    public boolean isInitialized() {
        return (mErrorListener != null);
    }

    public void setErrorListener(DISErrorListener listener) {
        mErrorListener = listener;
    }

    public void raiseError(DMSDetectorView.DISError error, String title, String msg) {
        if (mErrorListener != null) {
            sendError(error, msg);
        } else {
            showMsg(title, msg);
        }
    }

    public void raiseError(DMSDetectorView.DISError error, int titleResId, int msgResId) {
        raiseError(error, mContext.getResources().getString(titleResId), mContext.getResources().getString(msgResId));
    }

    public void raiseError(DMSDetectorView.DISError error, int titleResId, String msg) {
        raiseError(error, mContext.getResources().getString(titleResId), msg);
    }

    private void sendError(DMSDetectorView.DISError error, String msg) {
        mErrorListener.onError(error, msg);
    }

    public void showMsg(String title, String msg) {
        try {
            if ((title == null) || title.isEmpty()) {
                return;
            }

            if ((msg == null) || msg.isEmpty()) {
                return;
            }

            Log.d(title, msg);

            // A new dialog is built only when none exists or the previous one was closed with OK;
            // otherwise the message is logged but not shown.
            if (mErrorMsgDialog == null || mErrorMsgDialog.Dismissed()) {
                mErrorMsgDialog = new DISErrorMsgDialog(mContext, title, msg, false);
            }

        } catch (Exception e) {
            Log.i(TAG, "DIS.ShowMsg", e);
        }
    }
}
