package com.talbemex.dms.internal.payload;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.StringUtils;
import com.talbemex.dms.internal.readers.barcodereader.PayloadBarcode;
import com.talbemex.dms.internal.readers.barcodereader.QRBarResult;
import com.talbemex.dms.payload.DataBarInfo;
import com.talbemex.dms.readers.BaseReader;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base implementation of PayloadInfo
 *
 * PayloadInfoBase resolves the fields that can be read directly from the barcode value.
 * Fields that need the full payload info are left as null here and resolved by PayloadInfoExtended.
 */
public class PayloadInfoBase
{
	/**
	 * Application identifier for a GTIN inside databar pairs. promoteGtinToDatabar also prefixes
	 * it to a bare GTIN14 to build a pair.
	 */
	private static final String AI_GTIN = "01";

	// GTIN14 prefixes marking a variable measure trade item
	private final static String VMN_PREFIX_UPC_A = "002";
	private final static String VMN_PREFIX_EAN_13 = "02";

	/**
	 * A GIAI is 17 digits: an 8-digit company prefix followed by a 17 - 8 = 9 digit asset id.
	 */
	private static final int GIAI_LENGTH = 17;
	private static final int GIAI_COMPANY_LENGTH = 8;
	private static final int GIAI_ASSET_LENGTH = GIAI_LENGTH - GIAI_COMPANY_LENGTH;;

	final CpmBase mCpm;

	/**
	 * Built lazily. Null means either not built yet or the cpm path gave no databar, so
	 * createDataBar tries again on every call while it stays null.
	 */
	List<DataBarInfo> mDataBarInfo;
	// Temporary container for gtin values found in the databar for intermediate comparisons.
	private final Set<String> mGtinAiTracker = new HashSet<>();

	PayloadInfoBase(CpmBase cpm)
	{
		mCpm = cpm;
	}

	public String getUpce()
	{
		String code = null;
		if(mCpm.isObscured())
		{return null;}

		if(mCpm.isValidUPCE())
		{code = StringUtils.padToLength(mCpm.getBarcodeValue(), 8);}

		return code;
	}

	public String getEan8()
	{
		String code = null;
		if(mCpm.isObscured())
		{return null;}

		if(mCpm.isValidEAN8())
		{
			// Drops the first six characters, so a 14-character value yields its last 8.
			if(mCpm.isWatermarkWithGtin())
			{code = mCpm.getBarcodeValue().substring(6);}
			else
			{code = StringUtils.padToLength(mCpm.getBarcodeValue(), 8);}
		}

		return code;
	}

	/**
	 * Returns PayloadInfo.getGtin14() after parsing to ensure it is a valid UPC-A code.
	 * @return UPC-A code or null if not a valid UPC-A value
	 */
	public String getUpca()
	{
		String s = getGtin14();

		if(s != null)
		{
			// Only a GTIN14 starting with "00" is a UPC-A. For example, "00012345678905" gives
			// "012345678905".
			if((s.length() == 14) && s.substring(0, 2).equals("00"))
			{s = s.substring(2);}
			else
			{s = null;}
		}
		return s;
	}

	/**
	 * Returns PayloadInfo.getGtin14() after parsing to ensure it is a valid EAN-13 code.
	 * @return EAN-13 code or null if not a valid EAN-13 value
	 */
	public String getEan13()
	{
		String s = getGtin14();

		if(s != null)
		{
			// Any GTIN14 with a leading "0" qualifies, so every value accepted by getUpca is also
			// returned here as 13 digits.
			if((s.length() == 14) && s.substring(0, 1).equals("0"))
			{s = s.substring(1);}
			else
			{s = null;}
		}
		return s;
	}

	/**
	 * Attempts to return the payload as a GS1 GTIN14 code - which could be the encoded
	 * barcode, or generated from a UPC-A/E or EAN-13 barcode.
	 *
	 * Returns <code>null</code> if any of the following are true:
	 * <ul><li>payload is obscured</li>
	 * <li>unexpected value (encoded data does not resolve to a GTIN)
	 * </ul>
	 *
	 * @return		GTIN14 value, or null
	 */
	public String getGtin14()
	{
		String gtin14 = null;
		if(mCpm.isObscured())
		{return null;}
		// Direct GTIN sources are zero-padded to 14 digits and UPC-E is expanded. Only when
		// neither applies is the databar parsed, and that parse also fills mDataBarInfo as a side
		// effect.
		if(mCpm.isWatermarkWithGtin() || mCpm.isValidUPCA() || mCpm.isValidEAN13() || mCpm.isImageRecognitionWithGtin())
		{gtin14 = StringUtils.padToLength(mCpm.getBarcodeValue(), 14);}
		else if(mCpm.isValidUPCE())
		{gtin14 = PayloadInfo.convertUpceToGtin14(mCpm.getBarcodeValue());}
		else if(mCpm.isCodeITF_GTIN())
		{gtin14 = StringUtils.padToLength(mCpm.getBarcodeValue(), 14);}
		else if(createDataBar())
		{gtin14 = getValueForApplicationIdentifier(AI_GTIN);}

		return gtin14;
	}

	/**
	 * Attempts to return the payload as a Code 128 barcode.
	 *
	 * <p>Returns <code>null</code> if the payload is obscured or is not a Code 128 barcode.
	 *
	 * @return		Code 128 value, or null
	 */
	public String getCode128()
	{
		String code128 = null;

		if(mCpm.isCode128() && !mCpm.isObscured())
		{code128 = mCpm.getBarcodeValue();}

		return code128;
	}

	/**
	 * Attempts to return the payload as a Code 39 barcode.
	 *
	 * <p>Returns <code>null</code> if the payload is obscured or is not a Code 39 barcode.
	 *
	 * @return		Code 39 value, or null
	 */
	public String getCode39()
	{
		String code39 = null;

		if(mCpm.isCode39() && !mCpm.isObscured())
		{code39 = mCpm.getBarcodeValue();}

		return code39;
	}

	/**
	 * Attempts to return the payload as a qr code.
	 *
	 * <p>Returns <code>null</code> if the payload is obscured or is not a qr code.
	 *
	 * @return		qr code value, or null
	 */
	public String getQRCode()
	{
		String qrCode = null;

		if(mCpm.isQRCode() && !mCpm.isObscured())
		{qrCode = mCpm.getValue();}

		return qrCode;
	}

	/**
	 * Returns a formatted String representing a series of DataBarInfo objects of the packet's simple pairs
	 * See DataBarInfo.getFormatted().
	 *
	 * @return		String representing a series of DataBarInfo objects or null if databar payload is null or empty.
	 */
	public String getDataBarFormattedList()
	{
		// getDataBar runs first because it is what fills mDataBarInfo, from the parsed databar or
		// from the promoted GTIN.
		String data = getDataBar();
		if(data != null)
		{data = DataBarInfo.getFormatted(mDataBarInfo);}
		return data;
	}

	/**
	 * Returns packet's simple pairs as a concatenated String of ai+value entries.
	 *
	 * @return		String of all simple pairs, or null.
	 */
	public String getDataBar()
	{
		String data = null;
		if(mCpm.isObscured())
		{return null;}

		// The GTIN is promoted only when no databar could be parsed from the cpm path.
		if(createDataBar() || promoteGtinToDatabar())
		{
			StringBuilder sb = new StringBuilder();
			for(DataBarInfo dbi : mDataBarInfo)
			{
				sb.append(dbi.getAI());
				sb.append(dbi.getValue());
			}

			// An empty pair list returns null rather than an empty string.
			if(sb.length() > 0)
			{data = sb.toString();}
		}

		return data;
	}

	private boolean createDataBar()
	{
		if(mDataBarInfo == null)
		{mDataBarInfo = DataBarInfo.getDataBarInfo(mCpm.getCpmPath());}

		return mDataBarInfo != null;
	}

	PayloadBarcode createPayloadBarcode(String value)
	{
		// Wraps the value as a 1D DataBar symbology result so DataBarInfo can parse it through the
		// barcode's cpm path.
		QRBarResult rawBarcode = new QRBarResult(BaseReader.ImageSymbology.Image_1D_DataBar.getBitmaskValue(), value);
		return new PayloadBarcode(rawBarcode);
	}

	/**
	 * Return the value of the specified application identifier from within the payload's databar.
	 *
	 * The databar AI 01 is a special case since there may be multiple GTIN values encoded in the databar payload.
	 * A value is only returned for it when exactly one distinct GTIN is found.
	 * @param applicationIdentifier 2 digit databar application identifier
	 * @return The [first] value of the requested AI from within the payload's databar or null of none exists.
	 */
	public String getValueForApplicationIdentifier(String applicationIdentifier)
	{
		String val = null;
		if(mCpm.isObscured())
		{return null;}

		if(createDataBar())
		{
			for(DataBarInfo dbi : mDataBarInfo)
			{
				if(dbi.getAI().compareTo(applicationIdentifier) == 0)
				{
					// For AI 01 every match is collected instead of stopping at the first one, so
					// conflicting GTINs can be detected. Any other AI returns its first match.
					if(applicationIdentifier.compareTo(AI_GTIN) == 0)
					{mGtinAiTracker.add(dbi.getValue());}
					else
					{
						val = dbi.getValue();
						break;
					}
				}
			}
		}

		//Only return a GTIN when all AI_GTIN entries in the databar carry the same value.
		if(mGtinAiTracker.size() == 1)
		{val = mGtinAiTracker.iterator().next();}

		// Cleared on every call so GTINs from one lookup never count toward the next.
		mGtinAiTracker.clear();

		return val;
	}

	/**
	 *  Returns the company prefix for this GIAI
	 *
	 * @return 8 digit company prefix
	 */
	public String getGIAICompanyPrefix()
	{
		String giaiID = getGIAIValue();

		if(giaiID != null)
		{giaiID = giaiID.substring(0, GIAI_COMPANY_LENGTH);}

		return giaiID;
	}

	/**
	 * Returns the asset id for this GIAI
	 *
	 * @return 9 digit asset id
	 */
	public String getGIAIAssetId()
	{
		String giaiID = getGIAIValue();

		if(giaiID != null)
		{giaiID = giaiID.substring(GIAI_COMPANY_LENGTH);}

		return giaiID;
	}

	/**
	 * Returns the global asset identifier for a media deed (if available).
	 *
	 * @return 17 digit barcode value representing a global asset indentifier
	 */
	public String getGIAIValue()
	{
		//8, 1 represents a media deed TLV of the GIAI type
		String tlvId = mCpm.getValueForVersionAndSubtype(8, 1);

		if(null != tlvId)
		{
			//TLV id is in hex - GIAI conversion requires decimals digits - use BigInteger to convert
			BigInteger bi = new BigInteger(tlvId, 16);
			tlvId = bi.toString();

			// Any value of 10^17 or more has more than 17 decimal digits and is rejected.
			if(tlvId.length() > GIAI_LENGTH)
			{
				//Malformed barcode - return null instead of potential corrupted barcode
				tlvId = null;
			}
			//If we have a valid ID, pad with leading zeros to meet eventual GS1 digit count.
			else
			{tlvId = StringUtils.padToLength(tlvId, GIAI_LENGTH);}
		}

		return tlvId;
	}

	/**
	 * Returns the payload as a Variable Measure Trade Item.
	 * <p>Variable Measure Trade Items are encoded with a specific GTIN14 prefix that can
	 * be detected to reveal the true nature of the trade item.
	 *
	 * Returns <code>null</code> if any of the following are true:
	 * <ul><li>payload is not a variable measure trade item</li>
	 * <li>payload value obscured</li>
	 * </ul>
	 *
	 * @return		Variable Measure Trade Item value or null
	 */
	public String getVariableMeasure()
	{
		// getGtin14 already returns null when the payload is obscured, so the obscured check below
		// only short-circuits.
		String variableMeasure = getGtin14();
		if(mCpm.isObscured())
		{return null;}

		if(variableMeasure != null)
		{
			// "002" and "02" cannot both match, because a value starting with "002" starts with
			// "00". For example, "00212345678905" gives "12345678905".
			if(variableMeasure.startsWith(VMN_PREFIX_UPC_A))
				variableMeasure = variableMeasure.substring(VMN_PREFIX_UPC_A.length());
			else if(variableMeasure.startsWith(VMN_PREFIX_EAN_13))
				variableMeasure = variableMeasure.substring(VMN_PREFIX_EAN_13.length() + 1);	//Length of first three bytes with "02" as first byte. (EAN-13)
			else
			{variableMeasure = null;}
		}
		return variableMeasure;
	}

	/**
	 * Builds the databar pair list from the payload GTIN when no databar is present.
	 * @return true if databar info is available.
	 */
	private boolean promoteGtinToDatabar()
	{
		// Runs only when no databar was parsed. For example, GTIN "00012345678905" becomes the
		// pair string "0100012345678905".
		if(mDataBarInfo == null)
		{
			String gtin = getGtin14();
			if((gtin != null) && (gtin.length() != 0))
			{
				gtin = AI_GTIN + gtin;
				PayloadBarcode db = createPayloadBarcode(gtin);
				mDataBarInfo = DataBarInfo.getDataBarInfo(db.getCpmPath());
			}
		}
		return mDataBarInfo != null;
	}

	//The remainder of these fields cannot be resolved in the base class.
	//They are defined here as null fields and will be handled by PayloadInfoExtended

	/**
	 * Attempts to return the serial number of the payload.
	 *
	 * @return		Serial number, or null
	 */
	public String getSerialNumber()
	{return null;}

	/**
	 * Attempts to provide an SGTIN (Serialized Global Trade Item Number) for a media deed.
	 *
	 * @return		serialized global trade item number (SGTIN) value, or null
	 */
	public String getSgtin()
	{return null;}

	/**
	 *	GS1 Company Prefix
	 *
	 * @return		company prefix of the package level, or null
	 */
	public String getCompanyPrefix()
	{return null;}

	/**
	 * GS1 Company Item Reference
	 *
	 * @return		item reference of the package level, or null
	 */
	public String getItemReference()
	{return null;}

	/**
	 * Indicator digit of the media deed.
	 *
	 * @return		indicator digit of the package level, or null
	 */
	public String getIndicatorDigit()
	{return null;}

	/**
	 * Attempts to return the filter value for the package level of the media deed.
	 *
	 * @return		filter value of the package level, or null
	 */
	public String getFilterValue()
	{return null;}

	/**
	 * Attempts to return additional data encoded in the payload.
	 *
	 * @return 		Extra data or null
	 */
	public String getExtraData()
	{return null;}
}
