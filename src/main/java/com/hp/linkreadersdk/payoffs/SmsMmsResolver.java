/*
 * Claims strings that QRCodeKnownTypes recognises as SMS or MMS URIs and turns them into an
 * SmsPayoff or MmsPayoff. The number and message are pulled out through RegexMatcher with
 * case-insensitive regular expressions. The number must match Android's phone pattern, or a
 * PayoffParseException is thrown.
 */
package com.hp.linkreadersdk.payoffs;

import android.util.Patterns;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

public class SmsMmsResolver implements PayoffResolver {

    @Override
    public boolean canHandle(Object payloadData) {

        if (payloadData instanceof String) {
            return QRCodeKnownTypes.SMS.uriHasType((String)payloadData, null) || QRCodeKnownTypes.MMS.uriHasType((String) payloadData, null);
        }

        return false;
    }

    private SmsParser smsParser = new SmsParser();
    private MmsParser mmsParser = new MmsParser();

    @Override
    public Payoff resolve(Object payloadData, TriggerType source) throws PayoffParseException{

        if (payloadData instanceof String) {

            // SMS is tested first, so a string that counts as both types yields an SmsPayoff.
            if (QRCodeKnownTypes.SMS.uriHasType((String)payloadData, null)) {
                String phoneNumber = smsParser.getNumber((String)payloadData);
                String message = smsParser.getMessage((String)payloadData);

                // An empty number fails the phone pattern and is rejected; getNumber returns one
                // when the regex finds no smsto: part.
                if(Patterns.PHONE.matcher(phoneNumber).matches()){
                    return new SmsPayoff(phoneNumber, message, source);
                }
                throw new PayoffParseException();
            }

            if (QRCodeKnownTypes.MMS.uriHasType((String)payloadData, null)) {
                String phoneNumber = mmsParser.getNumber((String)payloadData);
                String message = mmsParser.getMessage((String)payloadData);

                if(Patterns.PHONE.matcher(phoneNumber).matches()){
                    return new MmsPayoff((String)payloadData, phoneNumber, message, source);
                }
                throw new PayoffParseException();
            }
        }

        // Reached when the data is not a string or matches neither type, and PayoffFactory then
        // throws PayoffError2.
        return null;
    }

    enum SmsPattern {
        /**
         * Group 1 is the number, every character up to a backslash, semicolon or colon. The
         * optional group 2 is the message after the colon, stopping at a backslash or semicolon.
         * For "SMSTO:5550100:Hi there" the groups are "5550100" and "Hi there"; for
         * "smsto:5550100" group 2 is null.
         */
        SMSTOPATTERN("(?i).*smsto:([^\\\\;:]*)(?::([^\\\\;]*)?)?");

        public final String pattern;
        SmsPattern(String pattern) {
            this.pattern= pattern;
        }
    }

    enum MmsPattern {
        /**
         * Same shape as the SMS pattern, with mmsto: as the prefix.
         */
        MMSTOPATTERN("(?i).*mmsto:([^\\\\;:]*)(?::([^\\\\;]*)?)?");

        public final String pattern;
        MmsPattern(String pattern) {
            this.pattern= pattern;
        }
    }

    private class SmsParser {
        RegexMatcher regex = new RegexMatcher();

        public String getNumber(final String uri) {
            String[] groups = regex.findGroups(SmsPattern.SMSTOPATTERN.pattern, uri, 2);
            if (groups.length > 0) {
                return groups[0];
            }
            return "";
        }

        /**
         * findGroups returns two entries whenever the pattern matches, so a missing message shows
         * up as a null group 2 and is returned as an empty string.
         */
        public String getMessage(final String uri) {
            String[] groups = regex.findGroups(SmsPattern.SMSTOPATTERN.pattern, uri, 2);
            if (groups.length > 1) {
                 String msgBody =  groups[1];
                return msgBody == null ? "" : msgBody;
            }
            return "";
        }
    }

    private class MmsParser {
        RegexMatcher regex = new RegexMatcher();

        public String getNumber(final String uri) {
            String[] groups = regex.findGroups(MmsPattern.MMSTOPATTERN.pattern, uri, 2);
            if (groups.length > 0) {
                return groups[0];
            }
            return "";
        }

        public String getMessage(final String uri) {
            String[] groups = regex.findGroups(MmsPattern.MMSTOPATTERN.pattern, uri, 2);
            if (groups.length > 1) {
                String msgBody =  groups[1];
                return msgBody == null ? "" : msgBody;
            }
            return "";
        }
    }

}
