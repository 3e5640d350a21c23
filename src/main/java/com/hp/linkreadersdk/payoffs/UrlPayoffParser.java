/*
 * Turns URL-typed string payloads into WebPayoff objects; canHandle only checks the known URL
 * type, while resolve tries three forms in order and throws when none fits.
 */
package com.hp.linkreadersdk.payoffs;

import android.util.Patterns;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

/**
 * Parses payload to WebPayoff
 */
class UrlPayoffParser implements PayoffResolver {

    private static String urlPrefix = "urlto:";

    @Override
    public boolean canHandle(Object payloadWrapper) {
        if (payloadWrapper instanceof String) {
            return QRCodeKnownTypes.URL.uriHasType((String) payloadWrapper, null);
        } else {
            return false;
        }
    }


    @Override
    public Payoff resolve(Object payloadWrapper, TriggerType source) throws PayoffParseException {
        if (payloadWrapper instanceof String) {
            String payload = (String) payloadWrapper;
            if (Patterns.WEB_URL.matcher(payload).matches()) {
                return new WebPayoff((String) payloadWrapper, source);
            } else if ((payload.toLowerCase()).startsWith(urlPrefix)) {
                String webUrl = payload.substring(urlPrefix.length()).trim();
                if (Patterns.WEB_URL.matcher(webUrl).matches()) {
                    return new WebPayoff(webUrl, source);
                }
            } else if (QRCodeKnownTypes.URL.uriHasType(payload, null)) {
                // Third form: only the part before the first "?" must be a web URL, but the full
                // payload including its query is kept.
                String[] parts = payload.split("\\?");
                if (Patterns.WEB_URL.matcher(parts[0]).matches()) {
                    return new WebPayoff((String) payloadWrapper, source);
                }
            }
            // Reached when a string matches no form, so string input never yields null; only
            // non-strings do.
            throw new PayoffParseException();
        } else {
            return null;
        }
    }
}
