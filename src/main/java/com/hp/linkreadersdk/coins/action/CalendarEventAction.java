/*
 * Coin action that turns the payoff's vCalendar text into a Payoff through PayoffFactory, with the
 * QRCODE trigger type, and gives it to the injected Presenter for the current activity.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;

import com.hp.linkreadersdk.Presenter;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.payoffs.PayoffFactory;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class CalendarEventAction extends CoinAction {

	static public String TAG = "CalendarAction";

    @Inject
    Presenter presenter;

    @Inject
    Bus bus;

    public CalendarEventAction(PayoffAction payoffAction, Activity context) {
        super(payoffAction, context);
        // bus is already non-null here because the CoinAction constructor injected this object's
        // fields before this body runs.
        bus.register(this);
    }

    @Override
    protected void performAction() throws CoinError.CoinUnexpectedError {
        try {
            Payoff payoff = PayoffFactory.getInstance().payoffForData(payoffAction.getData().getvCalendar(), TriggerType.QRCODE);
            presenter.presentPayoff(payoff, getContext());
        } catch (Exception e) {
            // Any failure while building or presenting the payoff becomes a CoinUnexpectedError
            // with a fixed message, and the original exception is not attached as its cause.
            throw CoinError.coinUnexpectedError("Error on calendar coin presentation");
        }
    }

}
