package com.hp.linkreadersdk.payoff;

/**
 * MMS payoff: the target phone number as text plus the message body.
 */
public interface Mms extends Payoff {
    /**
     * Retrieves the phone number, as a String, seen on the actual resolved payoff content.
     * @return the phone number stored in this payoff content
     */
    String getPhoneNumber();

    /**
     * Retrieves the message body associated with this MMS payoff
     * @return the MMS message body
     */
    String getMessage();
}
