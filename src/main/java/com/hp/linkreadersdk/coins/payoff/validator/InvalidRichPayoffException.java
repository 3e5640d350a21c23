package com.hp.linkreadersdk.coins.payoff.validator;

/**
 * The rich payoff has no decodable layout data.
 */
public class InvalidRichPayoffException extends Exception {
}
