package com.hp.linkreadersdk.coins.payoff.validator;

/**
 * The rich payoff's layout version is newer than this SDK reads.
 */
public class UnsupportedRichPayoffVersionException extends Exception {
}
