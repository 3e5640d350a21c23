package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.coins.payoff.Payoff;
import com.hp.linkreadersdk.payload.TriggerType;

/**
 * The {@code CustomDataResolver} is used to
 * generate a {@link com.hp.linkreadersdk.payoff.Payoff} object from a coins {@link Payoff}.
 */
class CustomDataResolver implements PayoffResolver
{
	@Override
	public boolean canHandle(Object object)
	{
		if (object instanceof Payoff)
		{
			Payoff payoff = (Payoff) object;
			// Both maps must be non-null because resolve reads the data map without a null check.
			return payoff.getData() != null && payoff.getPublicData() != null;
		}

		return false;
	}

	@Override
	public com.hp.linkreadersdk.payoff.Payoff resolve(final Object object, final TriggerType source) throws PayoffParseException
	{
		if (object instanceof Payoff)
		{
			Payoff payoff = (Payoff) object;

            // skip payoffs that carry a secure label URL
            if (payoff.getData().get("secureLabelUrl") == null)
            {
                return new CustomDataPayoff(payoff.getData(), payoff.getPublicData(), source, payoff.getVersion());
            }
		}
		// Also reached when the data holds a "secureLabelUrl" value, so callers can get null even
		// after canHandle returned true.
		return null;
	}
}
