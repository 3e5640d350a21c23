/*
 * Shows a cancel/continue dialog whose title and message resource ids are read from its argument
 * bundle. Choosing continue posts a MicRedirectionActionEvent on the bus when the bundle's
 * redirection value is "MIC". The static factory fills that bundle and attaches it with
 * setArguments, and onCreateDialog reads it back later. If the title or message key is missing,
 * the resource getters throw IllegalArgumentException while the dialog is being built.
 */
package com.hp.linkreadersdk.mic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.dialog.BaseDialog;

public class MICAppRedirectionDialog extends BaseDialog {

    /**
     * Bundle keys: the factory writes them, and onCreateDialog and the getters read them back.
     */
    private static final String TITLE = "TITLE";
    private static final String MESSAGE = "MESSAGE";
    private static final String REDIRECTION = "REDIRECTION";
    private static final String REDIRECT_TO_MIC = "MIC";

    /**
     * Used as the fragment tag when the dialog is shown.
     */
    public static final String TAG = MICAppRedirectionDialog.class.getName();

    /**
     * Empty marker event, so subscribers on the bus react to its type alone.
     */
    public class MicRedirectionActionEvent{}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.mic_message, null);
        TextView messageTextView = view.findViewById(android.R.id.text1);
        messageTextView.setText(getMessageResourceId());

        Dialog micDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getTitleResourceId())
                .setView(view)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // getString returns null when no redirection was stored, so this line
                        // depends on the arguments set by createDialogForAppRedirection.
                        if (getArguments().getString(REDIRECTION).equals(REDIRECT_TO_MIC)) {
                            bus.post(new MicRedirectionActionEvent());
                        }
                        dialog.dismiss();
                    }
                })
                .create();

        // A tap outside the dialog cancels it like the cancel button, and no event is posted.
        micDialog.setCanceledOnTouchOutside(true);

        return micDialog;
    }

    /**
     * @return The title resource identifier
     */
    protected int getTitleResourceId() {
        if (getArguments().containsKey(TITLE)) {
            return getArguments().getInt(TITLE);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @return The message resource identifier
     */
    protected int getMessageResourceId() {
        if (getArguments().containsKey(MESSAGE)) {
            return getArguments().getInt(MESSAGE);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static MICAppRedirectionDialog createDialogForAppRedirection() {
        Bundle bundle = new Bundle();

        bundle.putInt(TITLE, R.string.mic_redirection_title);
        bundle.putInt(MESSAGE, R.string.mic_redirection_text);
        bundle.putString(REDIRECTION, REDIRECT_TO_MIC);

        MICAppRedirectionDialog dialog = new MICAppRedirectionDialog();
        dialog.setArguments(bundle);

        return dialog;
    }


}
