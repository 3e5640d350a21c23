/*
 * Coin action that resolves the payoff's vCard into a Payoff with VCardParser under the WATERMARK
 * trigger type. It casts the result to ContactPayoff, looks up a matching presenter through
 * PayoffPresenterFactory and presents the contact on the current activity.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;

import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.payoffs.ContactPayoff;
import com.hp.linkreadersdk.payoffs.VCardParser;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.presenter.PayoffPresenter;
import com.hp.linkreadersdk.presenter.PayoffPresenterFactory;

public class ContactAction extends CoinAction {

    public ContactAction(PayoffAction payoffAction, Activity context) {
        super(payoffAction, context);
    }

    @Override
    protected void performAction() throws CoinError.CoinUnexpectedError, CoinError.CoinNetworkError {
        try {
            // Prepare the content
            Payoff payoff = new VCardParser().resolve(payoffAction.getData().getvCard(), TriggerType.WATERMARK);
            // If resolve returns another payoff type, the cast throws ClassCastException, which
            // the generic catch below turns into a CoinError.
            ContactPayoff contactPayoff = (ContactPayoff) payoff;
            // Payoff presentation
            PayoffPresenter contactPayoffPresenter = PayoffPresenterFactory.findPresenterForPayoff(payoff).get();
            contactPayoffPresenter.presentPayoff(contactPayoff, getContext());
        }
        catch(ErrorPresenter.PresentationException exception) {
            throw CoinError.coinUnexpectedError("Contact payoff presentation error");
        }
        catch(Exception exception) {
            throw CoinError.coinUnexpectedError("Contact payoff coin error");
        }
    }
}
