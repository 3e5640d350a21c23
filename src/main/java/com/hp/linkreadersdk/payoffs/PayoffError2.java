package com.hp.linkreadersdk.payoffs;

/**
 * No resolver can make a payoff of the data, or its version is not supported.
 */
public class PayoffError2 extends PayoffException {
}
