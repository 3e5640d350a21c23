package com.hp.linkreadersdk.payoffs;

/**
 * Payoff error object
 */
public class PayoffException extends Exception {
}
