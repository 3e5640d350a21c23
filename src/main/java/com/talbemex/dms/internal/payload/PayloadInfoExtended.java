/*
 * Resolves payload fields by lazily building a full PayloadInfo from the CPM path and delegating
 * each getter to it, replacing the base class's direct reads of the barcode value.
 * createPayloadInfo builds that object once and, when it carries a databar string, parses that
 * string into the inherited mDataBarInfo, so inherited helpers such as
 * getValueForApplicationIdentifier work on the payload's own databar. Inherited getUpca, getEan13
 * and getVariableMeasure call the overridden getGtin14, so they also derive from PayloadInfo. Only
 * the UPC-E, GTIN14 and databar getters check for an obscured CPM first.
 */
package com.talbemex.dms.internal.payload;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.readers.barcodereader.PayloadBarcode;
import com.talbemex.dms.payload.DataBarInfo;

/**
 * Extended implementation of PayloadInfoBase
 *
 * <code>PayloadInfoExtended</code> resolves the fields left unresolved in {@link PayloadInfoBase} through a full PayloadInfo.
 */
public class PayloadInfoExtended extends PayloadInfoBase
{
	/**
	 * Built on first use by createPayloadInfo and reused afterwards; while it stays null, every
	 * delegating getter returns null and creation is tried again on the next call.
	 */
	private PayloadInfo mPayloadInfo;

	PayloadInfoExtended(CpmBase cpm)
	{super(cpm);}

	/**
	 * @see PayloadInfoBase#getUpce()
	 */
	@Override
	public String getUpce()
	{
		String upce = null;
		if(mCpm.isObscured())
		{return null;}
		if(createPayloadInfo())
		{upce = mPayloadInfo.getUpce();}
		return upce;
	}

	/**
	 * @see PayloadInfoBase#getGtin14()
	 */
	@Override
	public String getGtin14()
	{
		String gtin14 = null;
		if(mCpm.isObscured())
		{return null;}
		if(createPayloadInfo())
		{gtin14 = mPayloadInfo.getGtin14();}
		return gtin14;
	}

	/**
	 * @see PayloadInfoBase#getDataBar()
	 */
	@Override
	public String getDataBar()
	{
		String data = null;
		if(mCpm.isObscured())
		{return null;}
		if(createPayloadInfo())
		{
			data = mPayloadInfo.getDatabar();
		}

		return data;
	}

	/**
	 * @see PayloadInfoBase#getExtraData()
	 */
	@Override
	public String getExtraData()
	{
		String data = null;
		if(createPayloadInfo())
		{
			data = mPayloadInfo.getExtraData();
		}
		return data;
	}

	/**
	 * @see PayloadInfoBase#getSgtin()
	 */
	@Override
	public String getSgtin()
	{
		String sgtin = null;
		if(createPayloadInfo())
		{sgtin = mPayloadInfo.getSgtin();}
		return sgtin;
	}

	/**
	 * @see PayloadInfoBase#getSerialNumber()
	 */
	@Override
	public String getSerialNumber()
	{
		String serialNumber = null;
		if(createPayloadInfo())
		{serialNumber= mPayloadInfo.getSerialNumber();}
		return serialNumber;
	}

	/**
	 * @see PayloadInfoBase#getCompanyPrefix()
	 */
	@Override
	public String getCompanyPrefix()
	{
		String companyPrefix = null;
		if(createPayloadInfo())
		{companyPrefix= mPayloadInfo.getCompanyPrefix();}
		return companyPrefix;
	}

	/**
	 * @see PayloadInfoBase#getItemReference()
	 */
	@Override
	public String getItemReference()
	{
		String itemReference = null;
		if(createPayloadInfo())
		{itemReference= mPayloadInfo.getItemReference();}
		return itemReference;
	}

	/**
	 * @see PayloadInfoBase#getIndicatorDigit()
	 */
	@Override
	public String getIndicatorDigit()
	{
		String indicatorDigit = null;
		if(createPayloadInfo())
		{indicatorDigit= mPayloadInfo.getIndicatorDigit();}
		return indicatorDigit;
	}

	/**
	 * Attempts to return the filter value for the package level of the media deed.
	 *
	 * @return		filter value of the package level, or null
	 */
	@Override
	public String getFilterValue()
	{
		String filterValue = null;
		if(createPayloadInfo())
		{filterValue = mPayloadInfo.getFilterValueAsString();}
		return filterValue;
	}

	/**
	 * Guard called by every override; returns false when PayloadInfo cannot be built from the CPM
	 * path.
	 */
	private boolean createPayloadInfo()
	{
		if(mPayloadInfo == null)
		{
			mPayloadInfo = PayloadInfo.createPayloadInfo(mCpm.getCpmPath());

			if(mPayloadInfo != null)
			{
				// The databar text is wrapped as a DataBar-symbology barcode so DataBarInfo can
				// split it into AI/value pairs; if the text is null or empty, mDataBarInfo is left
				// as it was.
				String val = mPayloadInfo.getDatabar();
				if((val != null) && (val.length() != 0))
				{
					PayloadBarcode db = createPayloadBarcode(val);
					mDataBarInfo = DataBarInfo.getDataBarInfo(db.getCpmPath());
				}
			}
		}
		return mPayloadInfo != null;
	}

	/**
	 * @see PayloadInfoBase#getValueForApplicationIdentifier(String)
	 */
	@Override
	public String getValueForApplicationIdentifier(String applicationIdentifier)
	{
		String val = null;

		// createPayloadInfo must run first so that mDataBarInfo holds the payload's databar pairs
		// before the base lookup; if those are absent, the base falls back to parsing the CPM path
		// itself.
		if(createPayloadInfo())
		{val = super.getValueForApplicationIdentifier(applicationIdentifier);}

		return val;
	}
}
