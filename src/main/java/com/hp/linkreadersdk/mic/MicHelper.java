/*
 * Holds one QRCodeMICVerifier to recognize secure-label QR URLs, and shows the redirection dialog
 * through a given fragment's fragment manager.
 */
package com.hp.linkreadersdk.mic;

import androidx.fragment.app.Fragment;

public class MicHelper {

    private QRCodeMICVerifier qrCodeMICVerifier;


    public MicHelper() {
        qrCodeMICVerifier = new QRCodeMICVerifier();
    }

    public boolean isSecureLabelQrCode(String payloadUri) {
        return qrCodeMICVerifier.isSecureLabelQrCode(payloadUri);
    }

    public void showRedirectionDialogToMic(Fragment fragment) {
        MICAppRedirectionDialog dialog = MICAppRedirectionDialog.createDialogForAppRedirection();
        dialog.show(fragment.getFragmentManager(), MICAppRedirectionDialog.TAG);
    }
}
