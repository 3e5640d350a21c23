/*
 * Contract for a layout payoff that exposes a layout version, a label and a list of actions
 * together with their count.
 */
package com.hp.linkreadersdk.payoff;

import com.hp.linkreadersdk.coins.payoff.PayoffAction;

import java.util.List;

public interface RichPayoff extends Payoff {
    int getLayoutVersion();

    String getLabel();

    int getActionsCount();

    List<PayoffAction> getActions();
}
