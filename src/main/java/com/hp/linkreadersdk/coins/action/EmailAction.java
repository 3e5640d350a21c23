/*
 * Coin action that builds an email intent from the payoff's recipients, subject and message with
 * the message/rfc822 type. It checks that some installed activity can handle the intent and then
 * starts it from the current activity.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.presenter.PayoffPresenterFactory;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class EmailAction extends CoinAction {

    static public String TAG = "EmailAction";

    /**
     * message/rfc822 is the MIME type of an email message, which limits matching activities to
     * mail handlers.
     */
    public static final String EMAIL_TYPE = "message/rfc822";

    @Inject
    Bus bus;

    public EmailAction(PayoffAction payoffAction, Activity context) {
        super(payoffAction, context);
        // bus was injected by the CoinAction constructor, so it is non-null here.
        bus.register(this);
    }

    @Override
    protected void performAction() throws CoinError.CoinUnexpectedError {
        PayoffAction.ActionData actionData = payoffAction.getData();
        Intent sendIntent = PayoffPresenterFactory.EmailPayoffPresenter.createEmailIntent(actionData.getTo(), actionData.getSubject(), actionData.getMessage(), EMAIL_TYPE);
        // If the activity behind the weak reference has been collected, getContext returns null
        // and this throws NullPointerException, which CoinAction.perform wraps in an
        // unexpected-error CoinError.
        ArrayList<ResolveInfo> intents = new ArrayList<>(getContext().getPackageManager().queryIntentActivities(sendIntent, 0));

        // With no handling activity, a CoinError is thrown before startActivity, which would
        // otherwise fail with ActivityNotFoundException.
        if (intents.size() == 0) {
            throw CoinError.coinUnexpectedError(payoffAction);
        }

        getContext().startActivity(sendIntent);
    }


}
