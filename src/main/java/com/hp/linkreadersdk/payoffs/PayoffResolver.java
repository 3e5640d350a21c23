/*
 * Contract for each resolver in PayoffFactory: canHandle decides whether this resolver claims the
 * data, and resolve then builds the payoff or throws.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;

public interface PayoffResolver {

    public boolean canHandle(Object payloadData);

    public Payoff resolve(Object payloadData, TriggerType source) throws PayoffParseException, PayoffError2;
}
