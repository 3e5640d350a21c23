/*
 * Turns scanned payload data into a Payoff by offering it to a fixed, ordered list of resolvers
 * held by one eagerly created shared instance. The first resolver whose canHandle accepts the data
 * is the only one asked to resolve it.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffFactoryInterface;

public class PayoffFactory implements PayoffFactoryInterface {

    private static PayoffFactory instance = new PayoffFactory();

    /**
     * Order sets precedence: when several resolvers could accept the same data, the earlier one
     * wins, so moving an entry changes which payoff a payload yields.
     */
    private PayoffResolver[] payoffResolvers = {
            new RichPayoffResolver(),
            new UrlPayoffParser(),
            new EventResolver(),
            new VCardParser(),
            new EmailResolver(),
            new TelephoneResolver(),
            new SmsMmsResolver(),
            new GeoResolver(),
            new SharePayoffParser(),
            new CustomDataResolver()
    };

    public static PayoffFactory getInstance() {
        return instance;
    }

    @Override
    public Payoff payoffForData(Object payloadData, TriggerType source) throws PayoffError2, PayoffParseException {
        Payoff payoff = null;

        for(PayoffResolver payoffResolver: payoffResolvers) {
            if(payoffResolver.canHandle(payloadData)) {
                payoff = payoffResolver.resolve(payloadData, source);
                break;
            }
        }

        // Also reached when the chosen resolver returns null, because later resolvers are not
        // tried after the first match.
        if(payoff == null) {
            throw new PayoffError2();
        }
        return payoff;
    }
}
