/*
 * Holds the phone number and message of an MMS payoff built by SmsMmsResolver, passing the trigger
 * source up to the base class and always reporting the MMS payoff type.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Mms;

public class MmsPayoff extends BasePayoff implements Mms  {

    private final String phoneNumber;
    private final String message;

    /**
     * Both strings are stored as given, and SmsMmsResolver passes an empty message when the URI
     * has none.
     */
    public MmsPayoff(String uri, String phoneNumber, String message, TriggerType source){
        super(source);
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    @Override
    public String getPhoneNumber(){
        return this.phoneNumber;
    }


    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.MMS;
    }
}
