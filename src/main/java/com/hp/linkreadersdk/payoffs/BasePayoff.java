/*
 * Shared base for payoffs: stores the trigger source, which stays null when the no-argument
 * constructor is used, and returns null private data unless a subclass overrides getPrivateData.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;

import java.util.Map;

/**
 * class with basic Payoff fields and methods
 */
public abstract class BasePayoff implements Payoff {

    protected TriggerType source = null;

    BasePayoff() {
    }

    BasePayoff(TriggerType source) {
        this.source = source;
    }

    @Override
    public Map<String, Object> getPrivateData() {
        return null;
    }

    @Override
    public TriggerType getSource() {
        return source;
    }

    @Override
    public void setSource(TriggerType source) {
        this.source = source;
    }
}
