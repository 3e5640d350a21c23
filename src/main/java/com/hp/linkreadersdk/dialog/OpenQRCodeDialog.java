/*
 * Asks the user to confirm opening a link read from a QR code, showing the intent's data URI in a
 * scrollable text view and reporting the choice to a QRCodeDialogListener. newInstance stores the
 * intent in the arguments, onCreate reads it back, and onCreateDialog builds the view and buttons.
 * The listener must be set through setQRCodeDialogListener before the user can answer, since the
 * cancel, outside-tap and OK paths all call it without a check.
 */
package com.hp.linkreadersdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hp.linkreadersdk.R;

public class OpenQRCodeDialog extends BaseDialog
{
    public final static String TAG = OpenQRCodeDialog.class.getSimpleName();

    public final static String INTENT_BUNDLE_KEY = "intent";

    private Intent intent;

    private QRCodeDialogListener qrCodeDialogListener;
    ScrollView scrollView;
    TextView openDialogContent;

    public static OpenQRCodeDialog newInstance(Intent intent) {
        final OpenQRCodeDialog openQRCodeDialog = new OpenQRCodeDialog();
        final Bundle args = new Bundle();
        args.putParcelable(OpenQRCodeDialog.INTENT_BUNDLE_KEY, intent);
        openQRCodeDialog.setArguments(args);
        return openQRCodeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getArguments().getParcelable(INTENT_BUNDLE_KEY);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached from the Cancel button as well as from a back press or a tap outside, so the
        // listener hears onCancel in each of those cases.
        qrCodeDialogListener.onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = View.inflate(getActivity(), R.layout.open_qrcode_dialog, null);
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        openDialogContent = (TextView) contentView.findViewById(R.id.open_dialog_content);

        // The intent must carry a data URI; its full text is what the user is asked to approve.
        openDialogContent.setText(intent.getData().toString());


        AlertDialog openQrCodeDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Take_me_to_my_destination)
                .setView(contentView)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Routes the Cancel button through onCancel, so it reports to the listener
                        // in the same way as a system cancel.
                        OpenQRCodeDialog.this.onCancel(dialog);
                    }
                })
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qrCodeDialogListener.onAccept();
                    }
                })
                .create();
        openQrCodeDialog.setCanceledOnTouchOutside(true);

        scrollView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on its first call, so the height check runs
                        // only once, on the first draw after layout.
                        scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

                        int maxHeight = getResources().getDimensionPixelSize
                                (R.dimen.max_url_height);

                        int actualHeight =  scrollView.getHeight();

                        // Clamps tall content. For example, with a max_url_height of 200px and a
                        // measured scroll view of 350px, the height becomes 200px and the URL
                        // scrolls. Returning false skips this frame so it is redrawn at the new
                        // height.
                        if(actualHeight > maxHeight){

                            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                            layoutParams.height = maxHeight;
                            scrollView.setLayoutParams(layoutParams);

                            return false;
                        }else {

                            return true;
                        }

                    }
                });

        return openQrCodeDialog;
    }

    public void setQRCodeDialogListener(QRCodeDialogListener qrCodeDialogListener)
    {
        this.qrCodeDialogListener = qrCodeDialogListener;
    }

    public interface QRCodeDialogListener
    {
        void onCancel();

        void onAccept();
    }
}
