/*
 * Builds and shows an alert dialog as soon as it is constructed, and remembers whether the user
 * has closed it with its OK button. The caller polls Dismissed to decide whether a new dialog may
 * replace this one.
 */
package com.talbemex.dis.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class DISErrorMsgDialog {

    // =========================================================
    // Debug
    // =========================================================
    private static final String TAG = "DISErrorMsgDialog";

    // =========================================================
    // Instance Variables
    // =========================================================
    private boolean mDismissed;

    // =========================================================
    // Lifecycle
    // =========================================================
    public DISErrorMsgDialog(Context context, String title, String msg, boolean cancelable) {

        mDismissed = false;

        try {

            // A null context, or a null or empty title or message, leaves the dialog unshown and
            // mDismissed false, without throwing.
            if (context == null) {
                return;
            }

            if ((title == null) || title.isEmpty()) {
                return;
            }

            if ((msg == null) || msg.isEmpty()) {
                return;
            }

            // cancelable decides whether the back key may close the dialog; such a close does not
            // go through the OK listener, so it does not set mDismissed.
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setTitle(title)
                    .setCancelable(cancelable)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                                // Only this path sets the flag, so the dialog counts as dismissed
                                // only after OK is pressed.
                                mDismissed = true;
                            }
                        }
                    });

            AlertDialog dlg = dlgAlert.create();

            dlg.show();

        } catch (Exception e) {
            Log.e(TAG, "ErrorMsgDialog.constructor", e);
        }

    }

    // =========================================================
    // Accessors
    // =========================================================
    public boolean Dismissed() {

        return mDismissed;

    }

}
