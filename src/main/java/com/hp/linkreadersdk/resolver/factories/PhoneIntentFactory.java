/*
 * Builds ACTION_DIAL intents flagged FLAG_ACTIVITY_NEW_TASK, either from a bare number given a
 * tel: prefix or from text already in URI form.
 */
package com.hp.linkreadersdk.resolver.factories;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import javax.inject.Inject;

public class PhoneIntentFactory {

    @Inject
    public PhoneIntentFactory() {
    }

    public Intent createPhoneIntent(@NonNull final String qrCodeUri) {
        final Intent i = new Intent(Intent.ACTION_DIAL);
        i.setType("text/plain");
        // Uri.encode escapes + and spaces, so " +1 555 " becomes "tel:%2B1%20555".
        final Uri phoneUri = Uri.parse("tel:" + Uri.encode(qrCodeUri.trim()));
        i.setData(phoneUri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public Intent createPhoneIntentFromQRCode(@NonNull final String qrCodeUri) {
        final Intent i = new Intent(Intent.ACTION_DIAL);
        i.setType("text/plain");
        // Only trimmed, so the text must already carry its scheme, e.g. "tel:5551234".
        final Uri phoneUri = Uri.parse(qrCodeUri.trim());
        i.setData(phoneUri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }
}
