/*
 * Turns failure codes into modal error dialogs. There are three public overloads, one each for
 * payoff statuses, resolver statuses and presentation statuses. Each overload picks a pair of
 * string resources, title and message. It then shows them through one shared helper as a
 * GenericErrorDialog on the activity's support fragment manager. The nested PresentationException
 * carries a PresentationStatus out of the payoff presenters. That status is later passed back here
 * for display.
 */
package com.hp.linkreadersdk.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.dialog.GenericErrorDialog;
import com.hp.linkreadersdk.payoff.PayoffStatus;
import com.hp.linkreadersdk.resolver.ResolveStatus;

import javax.inject.Inject;

public class ErrorPresenter {

    /**
     * The class has no fields, so one injected instance can serve any activity.
     */
    @Inject
    public ErrorPresenter() {
    }

    public void presentErrorMessage(PayoffStatus.StatusCode payoffStatus, AppCompatActivity activity) {
        showErrorDialog(activity, payoffStatus);
    }

    public void presentErrorMessage(ResolveStatus.StatusCode statusCode, AppCompatActivity activity) {
        showErrorDialog(activity, statusCode);
    }

    /**
     * The resolved title text doubles as the fragment tag. Dialogs with the same title therefore
     * share a tag.
     */
    private void showErrorDialog(AppCompatActivity activity, int title, int message) {
        GenericErrorDialog.fromTitleAndMessage(title, message).show(activity.getSupportFragmentManager(), activity.getString(title));
    }

    /**
     * SMS_INTENT_NOT_SUPPORTED shares the phone-unavailable text with UNAVAILABLE_PHONE. The four
     * other intent failures reuse the invalid-link message. Statuses without a case, namely OK,
     * PAYOFF_ERROR and RESOLVER_ERROR, match nothing, and no dialog appears.
     */
    public void presentErrorMessage(PresentationStatus presentationStatus, AppCompatActivity activity) {
        switch (presentationStatus) {
            case UNSUPPORTED_TYPE:
            case EMAIL_INTENT_NOT_SUPPORTED:
            case MMS_INTENT_NOT_SUPPORTED:
            case CALENDAR_INTENT_NOT_SUPPORTED:
            case CONTACT_INTENT_NOT_SUPPORTED:
                showErrorDialog(activity, R.string.unexpected_error_title, R.string.invalid_link_dialog_content);
                break;
            case SMS_INTENT_NOT_SUPPORTED:
            case UNAVAILABLE_PHONE:
                showErrorDialog(activity, R.string.phone_call_unavailable_dialog_title, R.string.phone_call_unavailable_dialog_message);
                break;
            case UNSUPPORTED_QRCODE:
                showErrorDialog(activity, R.string.unsupported_qr_code_title, R.string.unsupported_qr_code_message);
                break;
            case UNEXPECTED:
                showErrorDialog(activity, R.string.unexpected_error_title, R.string.unexpected_error_message);
                break;
        }
    }

    /**
     * Only UNSUPPORTED_TYPE, INVALID_PAYOFF and UNEXPECTED produce a dialog. OK, INCOMPLETE_PAYOFF
     * and RESOLVER_ERROR fall through silently.
     */
    private void showErrorDialog(AppCompatActivity activity, PayoffStatus.StatusCode statusCode) {
        switch (statusCode) {
            case UNSUPPORTED_TYPE:
                showErrorDialog(activity, R.string.uh_oh, R.string.content_not_supported);
                break;
            case INVALID_PAYOFF:
                showErrorDialog(activity, R.string.invalid_link_dialog_title, R.string.invalid_link_dialog_content);
                break;
            case UNEXPECTED:
                showErrorDialog(activity, R.string.unexpected_error_title, R.string.unexpected_error_message);
                break;
        }
    }

    /**
     * Link-out-of-range and HTTP failures show the same generic unexpected-error text. Network
     * errors and unknown hosts both show the no-internet dialog.
     */
    private void showErrorDialog(AppCompatActivity activity, ResolveStatus.StatusCode statusCode) {
        switch (statusCode) {
            case LINK_OUT_OF_RANGE:
            case UNEXPECTED:
            case HTTP_ERROR:
                showErrorDialog(activity, R.string.unexpected_error_title, R.string.unexpected_error_message);
                break;
            case NETWORK_TIMEOUT:
                showErrorDialog(activity, R.string.network_timeout_title, R.string.network_timeout_message);
                break;
            case NETWORK_ERROR:
            case UNKNOWN_HOST:
                showErrorDialog(activity, R.string.no_internet_connection_title, R.string.no_internet_connection_history_message);
                break;
            case LINK_NO_LONGER_ACTIVE:
                showErrorDialog(activity, R.string.link_no_longer_active_title, R.string.link_no_longer_active_message);
                break;
        }
    }

    /**
     * Thrown by the presenters in PayoffPresenterFactory when an intent cannot be built or
     * handled. The caller hands getPresentationStatus() to presentErrorMessage to choose the
     * dialog.
     */
    public static class PresentationException extends Exception {
        private PresentationStatus presentationStatus;

        public PresentationException(PresentationStatus presentationStatus) {
            this.presentationStatus = presentationStatus;
        }

        public PresentationStatus getPresentationStatus() {
            return presentationStatus;
        }
    }

    /**
     * The presenters throw the intent, phone, QR code, type and UNEXPECTED values. The dialog
     * switch above has no branch for OK, PAYOFF_ERROR or RESOLVER_ERROR.
     */
    public enum PresentationStatus {
        OK,
        EMAIL_INTENT_NOT_SUPPORTED,
        MMS_INTENT_NOT_SUPPORTED,
        CALENDAR_INTENT_NOT_SUPPORTED,
        CONTACT_INTENT_NOT_SUPPORTED,
        SMS_INTENT_NOT_SUPPORTED,
        UNAVAILABLE_PHONE,
        UNEXPECTED,
        UNSUPPORTED_QRCODE,
        UNSUPPORTED_TYPE,
        PAYOFF_ERROR,
        RESOLVER_ERROR,
    }
}
