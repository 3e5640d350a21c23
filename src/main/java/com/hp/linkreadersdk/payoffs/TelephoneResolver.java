/*
 * Claims strings that QRCodeKnownTypes recognises as telephone URIs and turns the number after
 * "tel:" into a PhoneCallPayoff. It throws PayoffParseException when the trimmed number does not
 * match Android's phone pattern.
 */
package com.hp.linkreadersdk.payoffs;

import android.util.Patterns;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

public class TelephoneResolver implements PayoffResolver {


    RegexMatcher matcher = new RegexMatcher();

    enum  TelephonePattern {
        /**
         * Group 1 takes every character after the last "tel:" up to a backslash or semicolon, so
         * "TEL:+1 555 0100;ext=2" gives "+1 555 0100"; matching ignores case.
         */
        NUMBER(".*tel:([^\\\\;]*).*");

        public final String pattern;
        TelephonePattern(String pattern) {
            this.pattern= pattern;
        }
    }

    @Override
    public boolean canHandle(Object payloadData) {
        if (payloadData instanceof String) {
            return QRCodeKnownTypes.TELEPHONE.uriHasType((String)payloadData, null);
        }
        return false;
    }

    @Override
    public Payoff resolve(Object payloadData, TriggerType source) throws PayoffParseException {

        if (payloadData instanceof String) {
            Optional<String > number = matcher.findGroup(TelephonePattern.NUMBER.pattern, (String)payloadData);

            if (number.isPresent()) {
                //trim surrounding white space before validation
                String phoneNumber = number.get().trim();
                if (Patterns.PHONE.matcher(phoneNumber).matches()) {
                    return new PhoneCallPayoff(phoneNumber, source);
                }
                else {
                    throw new PayoffParseException();
                }
            }
        }

        // Reached when no "tel:" is found or the data is not a string, and PayoffFactory then
        // throws PayoffError2.
        return null;
    }
}
