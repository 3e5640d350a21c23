/*
 * Shows an error alert whose title and message are string resource ids carried in the fragment
 * arguments, with a single OK button that dismisses it. fromTitleAndMessage creates the dialog
 * with both ids already set.
 */
package com.hp.linkreadersdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hp.linkreadersdk.R;

public class GenericErrorDialog extends BaseDialog {
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String TAG = GenericErrorDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getTitleResourceId())
                .setMessage(getMessageResourceId())
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Lets a tap outside the dialog close it, in addition to the OK button.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected int getTitleResourceId() {
        // The arguments are required. A dialog created without a TITLE id fails here with
        // IllegalArgumentException while the dialog is being built, and getMessageResourceId
        // applies the same rule to MESSAGE.
        if (!getArguments().containsKey(TITLE)) throw new IllegalArgumentException();
        return getArguments().getInt(TITLE);
    }

    protected int getMessageResourceId() {
        if (!getArguments().containsKey(MESSAGE)) throw new IllegalArgumentException();
        return getArguments().getInt(MESSAGE);
    }

    public static GenericErrorDialog fromTitleAndMessage(int titleResourceId, int messageResourceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(TITLE, titleResourceId);
        arguments.putInt(MESSAGE, messageResourceId);
        GenericErrorDialog errorDialog = new GenericErrorDialog();
        errorDialog.setArguments(arguments);
        return errorDialog;
    }
}
