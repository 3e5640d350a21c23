package com.hp.linkreadersdk.payoff;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;

import java.io.Serializable;
import java.util.Map;

/**
 * Base type of every payoff. It extends Serializable, so implementations and everything they hold
 * must serialize. Only the source can be changed after construction, through setSource.
 */
public interface Payoff extends Serializable {

    String PAYOFF = "payoff";

    /**
     * The payoff type represented as a PayoffType
     * @return The payoff type represented as a PayoffType
     */
    PayoffType getPayoffType();

    /**
     * Description of the origin source trigger for this
     * payoff object.
     * @return The origin source trigger for this payoff object.
     */
    TriggerType getSource();

    /**
     * Set the origin source trigger for this payoff object.
     */
    void setSource(TriggerType source);

    /**
     * Returns the private data within each payoff resource
     *
     * @return the private data
     */
    Map<String, Object> getPrivateData();
}
