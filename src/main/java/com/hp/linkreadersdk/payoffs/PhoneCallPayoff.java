/*
 * Phone-call payoff holding a number validated by TelephoneResolver, the trigger source and a list
 * of types, always reporting PHONECALL.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.PhoneCall;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallPayoff extends BasePayoff implements PhoneCall {

    private final String phoneNumber;
    private List<String> types;

    public PhoneCallPayoff(String phoneNumber, TriggerType source) {
        super(source);
        this.phoneNumber = phoneNumber;
        // Starts empty, and getTypes hands back this same list object rather than a copy.
        types = new ArrayList<>();
    }

    @Override
    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.PHONECALL;
    }


}
