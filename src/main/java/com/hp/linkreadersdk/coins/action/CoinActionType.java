/*
 * Enum of the coin action kinds, each with its own data check. validate rejects a missing data
 * block and then calls the constant's validateType override. The static valueOf(PayoffAction) maps
 * the payoff's type string onto a constant regardless of case. SHARE and WEBPAGE need a URL. EMAIL
 * needs recipients the resolver accepts. SMS and CALL need a number. EVENT needs a vCalendar that
 * resolves. CONTACT needs a vCard that parses.
 */
package com.hp.linkreadersdk.coins.action;

import android.text.TextUtils;

import com.hp.linkreadersdk.coins.action.error.UnknownCoinActionType;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.payoffs.EmailResolver;
import com.hp.linkreadersdk.payoffs.EventResolver;
import com.hp.linkreadersdk.payoffs.PayoffParseException;
import com.hp.linkreadersdk.payoffs.VCardParser;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.utils.Log;

import java.util.Locale;

public enum CoinActionType {

    SHARE {
        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            // hasURL logs and returns false when the URL is null or empty.
            return hasURL(payoffAction);
        }
    },
    WEBPAGE {
        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            return hasURL(payoffAction);
        }
    },
    EMAIL {
        // Each enum constant exists once, so this one EmailResolver serves every validation of an
        // EMAIL action.
        EmailResolver emailPayoffParser = new EmailResolver();

        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            try {
                boolean valid = false;
                // Only the recipients are checked. A missing or empty value returns false, and so
                // does any exception from validateAddresses.
                if (payoffAction.getData().getTo() != null && !payoffAction.getData().getTo().isEmpty()) {
                    emailPayoffParser.validateAddresses(payoffAction.getData().getTo());
                    valid = true;
                }
                return valid;
            } catch (Exception e) {
                return false;
            }
        }
    },
    SMS {
        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            // The catch turns any exception, including a null data block when validateType is
            // called directly, into false.
            try {
                boolean valid = false;
                if (payoffAction.getData().getNumber() != null && !payoffAction.getData().getNumber().isEmpty()) {
                    valid = true;
                }
                return valid;
            } catch (Exception e) {
                return false;
            }
        }
    },
    CALL {
        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            // Uses the same test as SMS: a number that is neither null nor empty.
            try {
                boolean valid = false;
                if (payoffAction.getData().getNumber() != null && !payoffAction.getData().getNumber().isEmpty()) {
                    valid = true;
                }
                return valid;
            } catch (Exception e) {
                return false;
            }
        }
    },
    EVENT {
        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            boolean valid = false;
            // The vCalendar must be non-empty and also resolve under the QRCODE trigger type, the
            // same trigger CalendarEventAction uses when presenting it.
            if (payoffAction.getData().getvCalendar() != null && !payoffAction.getData().getvCalendar().isEmpty()) {
                try {
                    EventResolver resolver = new EventResolver();
                    resolver.resolve(payoffAction.getData().getvCalendar(), TriggerType.QRCODE);
                    valid = true;
                } catch (Exception e) {
                    valid = false;
                }
            }
            return valid;
        }
    },

    CONTACT {
        // One VCardParser per constant, reused across validations.
        VCardParser contactPayoffParser = new VCardParser();

        @Override
        protected boolean validateType(PayoffAction payoffAction) {
            try {
                contactPayoffParser.parseCard(payoffAction.getData().getvCard());
            } catch (PayoffParseException exception) {
                return false;
            }

            return true;
        }
    };

    /**
     * This overload takes a PayoffAction rather than a String, so it does not clash with the
     * enum's generated valueOf(String), which it calls.
     */
    public static CoinActionType valueOf(PayoffAction payoffAction) throws UnknownCoinActionType {
        try {
            // Locale.ENGLISH keeps the upper-casing stable across device locales, so "email"
            // always becomes "EMAIL", including under a Turkish locale. A type such as "fax" has
            // no constant and ends in UnknownCoinActionType; a null type throws
            // NullPointerException, which this catch does not handle.
            return CoinActionType.valueOf(payoffAction.getType().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            throw new UnknownCoinActionType(payoffAction.getType());
        }
    }

    public boolean validate(PayoffAction payoffAction) {
        // Rejecting null data here lets every validateType override call getData() without a null
        // check.
        if (payoffAction.getData() == null) {
            return false;
        }

        return validateType(payoffAction);
    }

    protected boolean hasURL(PayoffAction payoffAction) {
        if (TextUtils.isEmpty(payoffAction.getData().getURL())) {
            Log.e("LIVELINK_SDK", "Action " + name() + " needs an URL", null);
            return false;
        }
        return true;
    }

    protected abstract boolean validateType(PayoffAction payoffAction);

}
