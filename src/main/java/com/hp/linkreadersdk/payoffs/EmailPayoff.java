/*
 * Immutable email payoff holding the recipient, subject and body set once in the constructor, plus
 * the trigger source kept by BasePayoff; it always reports PayoffType.EMAIL.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Email;

public class EmailPayoff extends BasePayoff implements Email
{
	private final String emailAddress;
	private final String subject;
	private final String body;

	/**
	 * Stores the values as given; EmailResolver passes empty strings, not null, for a missing
	 * subject or body.
	 */
	public EmailPayoff(final String emailAddress, final String subject, final String body,final TriggerType source)
	{
		super(source);
		this.emailAddress = emailAddress;
		this.subject = subject;
		this.body = body;
	}

	@Override
	public String getEmailAddress()
	{
		return emailAddress;
	}

	@Override
	public String getSubject()
	{
		return subject;
	}

	@Override
	public String getBody()
	{
		return body;
	}

	@Override
	public PayoffType getPayoffType()
	{
		return PayoffType.EMAIL;
	}
}
