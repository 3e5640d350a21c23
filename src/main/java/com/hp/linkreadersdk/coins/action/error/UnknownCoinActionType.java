/*
 * Checked throwable whose message names the unrecognized coin action type it was given.
 */
package com.hp.linkreadersdk.coins.action.error;

public class UnknownCoinActionType extends Throwable {
    public UnknownCoinActionType(final String actionType) {
        super("Unknown coin action type: " + actionType);
    }
}
