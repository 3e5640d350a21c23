/*
 * Singleton that turns a PayoffAction into a concrete CoinAction. It keeps up to ten built actions
 * in a cache keyed by the payoff's hash code. On a cache miss, createActionForPayoff picks the
 * subclass from CoinActionType. A CoinPreferenceChangeEvent posted on the bus empties the cache,
 * so later lookups build fresh actions.
 */
package com.hp.linkreadersdk.coins.action;

import android.app.Activity;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.hp.linkreadersdk.coins.action.error.UnknownCoinActionType;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CoinActionFactory {

    private static final int CACHE_SIZE = 10;

    /**
     * The field initializer runs before the constructor body, so the cache exists before the
     * factory registers on the bus.
     */
    private final Cache<Integer, CoinAction> actionCache = createActionCache();

    @Inject
    public CoinActionFactory(Bus bus) {
        // Registration lets the @Subscribe method below receive preference-change events.
        bus.register(this);
    }

    private Cache<Integer, CoinAction> createActionCache() {
        // Once more than ten entries are stored, the cache evicts older ones.
        return CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).build();
    }

    public CoinAction actionForPayoff(final PayoffAction payoffAction, final Activity context) throws UnknownCoinActionType {
        try {
            // Keying by hashCode means any two payoff actions with equal hash codes share one
            // cached instance.
            CoinAction action = actionCache.get(payoffAction.hashCode(), new Callable<CoinAction>() {
                @Override
                public CoinAction call() throws Exception {
                    try {
                        return createActionForPayoff(payoffAction, context);
                    } catch (UnknownCoinActionType e) {
                        // Rethrowing as a checked Exception makes Guava's Cache.get wrap it in
                        // ExecutionException, which the outer catch turns back into
                        // UnknownCoinActionType. Unchecked exceptions thrown while building an
                        // action are not caught here.
                        throw new Exception();
                    }
                }
            });
            // A cached action may have been built for another activity, so its context is
            // refreshed on every call.
            action.setContext(context);
            return action;
        } catch (ExecutionException e) {
            throw new UnknownCoinActionType(payoffAction.getType());
        }
    }

    private CoinAction createActionForPayoff(PayoffAction payoffAction, Activity context) throws UnknownCoinActionType {
        // An unrecognised type string throws UnknownCoinActionType here, before the switch is
        // reached.
        final CoinActionType coinActionType = CoinActionType.valueOf(payoffAction);

        switch (coinActionType) {
            case SHARE:
                return new ShareAction(payoffAction, context);

            case WEBPAGE:
                return new URLAction(payoffAction, context);

            case CONTACT:
                return new ContactAction(payoffAction, context);

            case EMAIL:
                return new EmailAction(payoffAction, context);

            case SMS:
                return new SMSAction(payoffAction, context);

            case CALL:
                return new PhoneAction(payoffAction, context);

            case EVENT:
                return new CalendarEventAction(payoffAction, context);

            // Each of the seven enum constants has a case, and the default gives the method a
            // terminating path the compiler accepts.
            default:
                throw new UnknownCoinActionType(payoffAction.getType());
        }
    }

    @Subscribe
    public void onCoinPreferenceChange(CoinPreferenceChangeEvent coinPreferenceChangeEvent) {
        // Invalidating drops every cached action.
        actionCache.invalidateAll();
    }

    public static class CoinPreferenceChangeEvent {
    }
}
