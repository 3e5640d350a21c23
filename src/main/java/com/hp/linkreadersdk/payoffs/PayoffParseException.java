package com.hp.linkreadersdk.payoffs;

/**
 * Exception class used to indicate an parsing issue with Payoff.
 */
public class PayoffParseException extends Exception
{

}
