/*
 * Turns a scanned string into an EmailPayoff when it has one of two known email shapes: a full
 * message with "to:", "sub:" and "body:" fields, or a "mailto:" address. resolve checks the
 * message shape first, so a string that matches both shapes is parsed as a message. The recipient
 * must be present and every comma-separated address must pass Android's email pattern, or
 * PayoffParseException is thrown. A missing subject or body falls back to an empty string.
 */
package com.hp.linkreadersdk.payoffs;

import android.util.Patterns;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

/**
 * The {@code EmailResolver} is used to
 * generate a {@link com.hp.linkreadersdk.payoff.Payoff} object from EmailMessage and EmailAddress.
 */
public class EmailResolver implements PayoffResolver
{
	EmailMessageParser messageParser = new EmailMessageParser();

	EmailAddressExtractor addressParser = new EmailAddressExtractor();

	enum EmailFieldPattern
	{
		RECIPIENT(".*to:([^\\\\;]*);.*"),
		SUBJECT(".*sub:([^\\\\;]*);.*"),
		BODY(".*body:([^\\\\;]*);.*");

		public final String pattern;

		EmailFieldPattern(String pattern)
		{
			this.pattern = pattern;
		}
	}
	/**
	 * Type of the EMAIL pattern.
	 */
	enum MailtoPattern
	{
		ADDRESS("(?i).*mailto:([^\\\\;]*).*");

		public final String pattern;

		MailtoPattern(String pattern)
		{
			this.pattern = pattern;
		}
	}

	private class EmailMessageParser
	{

		RegexMatcher matcher = new RegexMatcher();

		public String extractRecipient(String raw) throws PayoffParseException
		{
			Optional<String> found = matcher.findGroup(EmailFieldPattern.RECIPIENT.pattern, raw);
			if (found.isPresent())
			{
				return found.get();
			}

			throw new PayoffParseException();
		}

		public String extractSubject(String raw)
		{
			Optional<String> found = matcher.findGroup(EmailFieldPattern.SUBJECT.pattern, raw);
			if (found.isPresent())
			{
				return found.get();
			}

			return "";
		}

		public String extractBody(String raw)
		{
			Optional<String> found = matcher.findGroup(EmailFieldPattern.BODY.pattern, raw);
			if (found.isPresent())
			{
				return found.get();
			}

			return "";
		}
	}

	private class EmailAddressExtractor
	{
		RegexMatcher matcher = new RegexMatcher();

		public String extractAddress(String raw) throws PayoffParseException
		{
			Optional<String> found = matcher.findGroup(MailtoPattern.ADDRESS.pattern, raw.trim());

			if (found.isPresent())
			{
				return found.get();
			}

			throw new PayoffParseException();
		}
	}

	@Override
	public boolean canHandle(Object object)
	{
		if (object instanceof String)
		{
			return QRCodeKnownTypes.EMAIL_MESSAGE.uriHasType((String) object, null) ||
					QRCodeKnownTypes.EMAIL_ADDRESS.uriHasType((String) object, null);
		}

		return false;
	}

	@Override
	public Payoff resolve(Object object, TriggerType source) throws PayoffParseException
	{
		if (object instanceof String)
		{
			String raw = (String) object;
			if (QRCodeKnownTypes.EMAIL_MESSAGE.uriHasType(raw, null))
			{
				String to = messageParser.extractRecipient(raw);
				validateAddresses(to);

				String subject = messageParser.extractSubject(raw);

				String body = messageParser.extractBody(raw);

				return new EmailPayoff(to, subject, body, source);
			}

			if (QRCodeKnownTypes.EMAIL_ADDRESS.uriHasType((String) object, null))
			{
				String emailAddress = addressParser.extractAddress(raw);
				validateAddresses(emailAddress);
				return new EmailPayoff(emailAddress, "", "", source);
			}
		}

		return null;
	}

	public void validateAddresses(String value) throws PayoffParseException
	{
		String[] addresses = value.split(",");
		for (String emailAddress : addresses)
		{
			if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches())
			{
				throw new PayoffParseException();
			}
		}
	}
}
