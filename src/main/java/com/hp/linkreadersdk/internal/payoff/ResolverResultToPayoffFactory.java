package com.hp.linkreadersdk.internal.payoff;

import com.hp.linkreadersdk.payoffs.RichPayoffResolver;

/**
 * Turns resolver results into payoffs: the role the payoff factory's RichPayoffResolver plays.
 */
public class ResolverResultToPayoffFactory extends RichPayoffResolver {
}
