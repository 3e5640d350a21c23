/*
 * Checks a rich payoff in place. Layout version below 0 throws InvalidRichPayoffException and
 * above 1 throws UnsupportedRichPayoffVersionException. Otherwise each action whose CoinActionType
 * rejects it, or whose type is unknown, is removed.
 */
package com.hp.linkreadersdk.coins.payoff.validator;

import com.hp.linkreadersdk.coins.action.CoinActionType;
import com.hp.linkreadersdk.coins.action.error.UnknownCoinActionType;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;

import java.util.ArrayList;

/**
 * Checks a rich payoff before it is shown and drops the actions that cannot be performed.
 */
public class RichPayoffValidator {

    /**
     * Versions 0 and 1 pass; 2 is unsupported, and -1 is invalid.
     */
    private static final int SUPPORTED_LAYOUT_VERSION = 1;

    public void validatePayoff(RichLayoutPayoff richPayoff) throws InvalidRichPayoffException, UnsupportedRichPayoffVersionException {
        if (richPayoff.getLayoutVersion() < 0) {
            throw new InvalidRichPayoffException();
        }
        if (richPayoff.getLayoutVersion() > SUPPORTED_LAYOUT_VERSION) {
            throw new UnsupportedRichPayoffVersionException();
        }
        // The loop runs over a copy, so removing actions from the payoff does not disturb it.
        for (PayoffAction action : new ArrayList<>(richPayoff.getActions())) {
            try {
                if (!CoinActionType.valueOf(action).validate(action)) {
                    richPayoff.removeAction(action);
                }
            } catch (UnknownCoinActionType unknownCoinActionType) {
                // An action of unknown type is dropped rather than failing the whole payoff.
                richPayoff.removeAction(action);
            }
        }
    }
}
