/*
 * Shows error dialogs that GenericErrorDialog builds from a title and a message string resource.
 * The named helpers pick fixed resource pairs and pass them to showErrorDialog. That method uses
 * the activity's support fragment manager and the title's text as the fragment tag. A null
 * activity makes every activity-based method do nothing.
 */
package com.hp.linkreadersdk.payoff;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.dialog.GenericErrorDialog;

public class DialogsControl {

    private static final String GA_NO_INTERNET_CONNECTION_ERROR = "No Internet Connection Error";
    private static final String GA_HTTP_ERROR = "Http error inspecting for payoff";

    public void showInvalidLinkDialog(AppCompatActivity activity) {
        if (activity != null) {
            showErrorDialog(activity, R.string.invalid_link_dialog_title, R.string.invalid_link_dialog_content);
        }
    }

    public void showUnsupportedQRCodeDialog(AppCompatActivity activity) {
        if (activity != null) {
            showErrorDialog(activity, R.string.unsupported_qr_code_title, R.string.unsupported_qr_code_message);
        }
    }

    public void showNoInternetConnectionDialog(AppCompatActivity activity) {
        if (activity != null) {
            showErrorDialog(activity, R.string.no_internet_connection_title,
                    R.string.no_internet_connection_message);
        }
    }

    public void showUnableToUsePhonePropertiesDialog(AppCompatActivity activity) {
        if (activity != null) {
            showErrorDialog(
                    activity,
                    R.string.phone_call_unavailable_dialog_title,
                    R.string.phone_call_unavailable_dialog_message);
        }
    }

    public void showErrorDialog(AppCompatActivity activity, int title, int message) {
        if (activity != null) {
            // Because the title text is the tag, two dialogs with the same title share one tag.
            GenericErrorDialog.fromTitleAndMessage(title, message)
                    .show(activity.getSupportFragmentManager(), activity.getString(title));
        }
    }

    /**
     * Variant for callers that supply their own fragment manager and tag. It performs no null
     * check.
     */
    public void showErrorDialog(FragmentManager fragmentManager, int title, int message, String tag) {
        GenericErrorDialog.fromTitleAndMessage(title, message).show(fragmentManager, tag);
    }

}
