/*
 * Payoff interface for a rich layout, giving its version, label, actions, content block and
 * analytic id.
 */
package com.hp.linkreadersdk.payoff;

import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.PayoffDataContent;

import java.util.List;

public interface Layout extends Payoff {

    Number getVersion();

    String getLabel();

    List<PayoffAction> getActions();

    PayoffDataContent getContent();

    String getAnalyticID();
}
