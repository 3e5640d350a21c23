/*
 * Resolves a "geo:" string into a LocationPayoff. resolve first calls the shared GeoParser, whose
 * parse stores the captured groups that the getters then read, so parse must run before them and
 * each call overwrites the previous result. Latitude and longitude must be numeric, and a missing
 * or empty altitude becomes 0.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

public class GeoResolver implements PayoffResolver
{
	enum GeoPattern
	{
        /**
         * Captures latitude and longitude up to a comma, semicolon, question mark or backslash, plus
         * an optional altitude. For example, "geo:48.2,16.3,180?q=x" gives "48.2", "16.3" and "180".
         */
        GEO_PATTERN("(?i).*geo:([^\\\\;,?]*),([^\\\\;,?]*)(?:,([^\\\\;?]*)?)?");
		public final String pattern;

		GeoPattern(String pattern)
		{
			this.pattern = pattern;
		}
	}

	@Override
	public boolean canHandle(Object object)
	{
		if (object instanceof String)
		{
			return QRCodeKnownTypes.GEO.uriHasType((String) object, null);
		}

		return false;
	}

	/**
	 * One parser per resolver; its groups array holds only the most recent parse.
	 */
	GeoParser geoParser = new GeoParser();

	@Override
	public Payoff resolve(Object object, TriggerType source) throws PayoffParseException
	{
		if (object instanceof String)
		{
			geoParser.parse((String) object);

			String latitude = geoParser.getLatitude();
			String longitude = geoParser.getLongitude();
			String altitude = geoParser.getAltitude();

			// Non-numeric text is reported as PayoffParseException.
			try
			{
				double lat = Double.parseDouble(latitude);
				double lon = Double.parseDouble(longitude);
				// For "geo:48.2,16.3" the altitude group is absent, which gives altitude 0.
				double alt = (altitude != null && (!altitude.isEmpty())) ? Double.parseDouble(altitude) : 0;

				return new LocationPayoff(lat, lon, alt, source);
			}
			catch (NumberFormatException e)
			{
				throw new PayoffParseException();
			}
		}

		return null;
	}

	private class GeoParser
	{
		RegexMatcher matcher= new RegexMatcher();

		private String[] groups;

		public void parse(String data) throws PayoffParseException
		{
			groups = matcher.findGroups(GeoPattern.GEO_PATTERN.pattern, data.trim(),3);

			// Fewer than two groups means no latitude and longitude pair was captured.
			if(groups.length < 2)
			{
				throw new PayoffParseException();
			}
		}

		public String getLatitude()
		{
			return groups[0];
		}

		public String getLongitude()
		{
			return groups[1];
		}

		public String getAltitude()
		{
			if(groups.length > 2 && groups[2] != null)
			{
				return groups[2];
			}

			return null;
		}
	}
}
