package com.hp.linkreadersdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Alert dialog for a payoff message. The bundle carries the title under "payoff_type" and the
 * message under "payoff_content".
 */
public class PayoffContentDialog extends LinkReaderAlertDialog {

    public PayoffContentDialog(Context context, Bundle bundle) {
        super((Activity) context, bundle.getString("payoff_type"), bundle.getString("payoff_content"));
    }
}
