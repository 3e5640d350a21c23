/*
 * Builds SMS intents. Two overloads address ACTION_SENDTO to an smsto: URI and put the message in
 * the sms_body extra, taking both from payoff action data or an SmsPayoff. The string overload
 * hands URI handling to QRCodeResolver.
 */
package com.hp.linkreadersdk.resolver.factories;

import android.content.Intent;
import android.net.Uri;

import com.talbemex.dms.imported.utils.QRCodeResolver;
import com.hp.linkreadersdk.payoffs.SmsPayoff;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;

import javax.inject.Inject;

public class SMSIntentFactory {

    private static String SMS_TYPE = "vnd.android-dir/mms-sms";
    private static String ADDRESS = "address";
    private static String SMS_BODY = "sms_body";

    private static String SMS_TO = "smsto:";

    @Inject
    public SMSIntentFactory() {
    }

    public Intent createSMSSendIntent(final PayoffAction.ActionData actionData) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The number is appended unencoded: "5551234" gives "smsto:5551234".
        intent.setData(Uri.parse(SMS_TO + actionData.getNumber()));
        intent.putExtra(SMS_BODY, actionData.getText());
        return intent;
    }

    public Intent createSMSSendIntent(final SmsPayoff smsPayoff) {
        //creating for sms send
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // setting uri phone and sms
        intent.setData(Uri.parse(SMS_TO + smsPayoff.getPhoneNumber()));
        // adding sms message
        intent.putExtra(SMS_BODY, smsPayoff.getMessage());
        // returning sms intent
        return intent;
    }

    public Intent createSMSSendIntent(String uri) {
        // Whatever intent the resolver returns only gains FLAG_ACTIVITY_NEW_TASK, which lets it
        // start from a non-Activity context.
        Intent smsIntent = QRCodeResolver.intentForUri(Uri.parse(uri));

        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return smsIntent;
    }

}
