/*
 * SMS payoff holding a phone number and message body, both fixed at construction, plus the trigger
 * source kept by BasePayoff; getters return the values exactly as passed, including null.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Sms;

/**
 * @see Sms
 */
public class SmsPayoff extends BasePayoff implements Sms {

    private final String phoneNumber;
    private final String message;

    /**
     * create an SMS payoff with phoneNumber and message
     */
    public SmsPayoff(String phoneNumber, String message, TriggerType source) {
        super(source);
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.SMS;
    }
}
