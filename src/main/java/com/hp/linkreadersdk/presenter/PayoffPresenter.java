package com.hp.linkreadersdk.presenter;

import android.content.Context;

import com.hp.linkreadersdk.payoff.Payoff;

/**
 * Presents one kind of payoff. A payoff it cannot show ends in a PresentationException.
 */
public interface PayoffPresenter {

    void presentPayoff(Payoff payoff, Context context) throws ErrorPresenter.PresentationException;
}
