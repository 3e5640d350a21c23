package com.hp.linkreadersdk.payoff;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoffs.PayoffError2;
import com.hp.linkreadersdk.payoffs.PayoffParseException;

/**
 * Turns scanned or resolved data into a payoff.
 */
public interface PayoffFactoryInterface {
    Payoff payoffForData(Object payloadData, TriggerType source) throws PayoffError2, PayoffParseException;
}
