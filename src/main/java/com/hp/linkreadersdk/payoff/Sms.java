/*
 * Contract for a text-message payoff: a destination number and message text.
 */
package com.hp.linkreadersdk.payoff;

public interface Sms extends Payoff {
    String getPhoneNumber();
    String getMessage();
}
