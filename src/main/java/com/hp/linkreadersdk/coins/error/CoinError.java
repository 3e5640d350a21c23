/*
 * Defines a checked error hierarchy for coin actions, plus small event holders that each carry one
 * error. Every constructor is private, so instances come only from the static factories or from
 * code inside CoinError. Each factory picks the subclass and gives it either a free-form message
 * or one built from a PayoffAction. The event classes only wrap an already-built error for whoever
 * receives them.
 */
package com.hp.linkreadersdk.coins.error;

import com.hp.linkreadersdk.coins.payoff.PayoffAction;

public class CoinError extends Throwable {

    /**
     * The message is built by string concatenation, so the action's toString is used, and a null
     * action gives "Could not perform action for null".
     */
    private CoinError(final PayoffAction payoffAction) {
        super("Could not perform action for " + payoffAction);
    }

    private CoinError(final String message) {
        super(message);
    }

    /**
     * Factories return the concrete subtype, so callers can hand the result straight to the
     * matching event class without casting.
     */
    public static CoinNetworkError coinNetworkError(final String message) {
        return new CoinNetworkError(message);
    }

    public static CoinNetworkError coinNetworkError(final PayoffAction payoffAction) {
        return new CoinNetworkError(payoffAction);
    }

    public static CoinUnexpectedError coinUnexpectedError(final String message) {
        return new CoinUnexpectedError(message);
    }

    public static CoinUnexpectedError coinUnexpectedError(final PayoffAction payoffAction) {
        return new CoinUnexpectedError(payoffAction);
    }

    public static final class CoinNetworkError extends CoinError {

        private CoinNetworkError(final PayoffAction payoffAction) {
            super(payoffAction);
        }

        private CoinNetworkError(final String message) {
            super(message);
        }
    }

    public static final class CoinUnexpectedError extends CoinError {

        private CoinUnexpectedError(final PayoffAction payoffAction) {
            super(payoffAction);
        }

        private CoinUnexpectedError(final String message) {
            super(message);
        }
    }

    /**
     * Both constructors are private, so only code inside CoinError can create this type.
     */
    public static final class CoinNoTelephonyError extends CoinError {

        private CoinNoTelephonyError(final PayoffAction payoffAction) {
            super(payoffAction);
        }

        private CoinNoTelephonyError(final String message) {
            super(message);
        }
    }

    /**
     * Stores the error passed in without checking it; a null argument comes back as null from the
     * getter.
     */
    public static class CoinNetworkErrorEvent {

        private final CoinNetworkError coinNetworkError;

        public CoinNetworkErrorEvent(final CoinNetworkError coinNetworkError) {
            this.coinNetworkError = coinNetworkError;
        }

        public CoinNetworkError getCoinNetworkError() {
            return coinNetworkError;
        }
    }

    public static class CoinUnexpectedErrorEvent {

        private final CoinUnexpectedError coinUnexpectedError;

        public CoinUnexpectedErrorEvent(final CoinUnexpectedError coinUnexpectedError) {
            this.coinUnexpectedError = coinUnexpectedError;
        }

        public CoinUnexpectedError getCoinUnexpectedError() {
            return coinUnexpectedError;
        }
    }

    public static class CoinNoTelephonyErrorEvent {

        private final CoinNoTelephonyError coinNoTelephonyError;

        public CoinNoTelephonyErrorEvent(final CoinNoTelephonyError coinNoTelephonyError) {
            this.coinNoTelephonyError = coinNoTelephonyError;
        }

        public CoinNoTelephonyError getCoinNoTelephonyError() {
            return coinNoTelephonyError;
        }
    }
}
