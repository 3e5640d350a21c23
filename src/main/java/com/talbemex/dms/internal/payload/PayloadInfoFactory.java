/*
 * Picks PayloadInfoExtended when the CPM version equals "v9" ignoring case or it is an encoded
 * UPC-E, otherwise PayloadInfoBase.
 */
package com.talbemex.dms.internal.payload;

import com.talbemex.dms.imported.CpmBase;

public class PayloadInfoFactory
{
	public static PayloadInfoBase createPayloadInfo(CpmBase cpm)
	{
		PayloadInfoBase pib = null;

		if((cpm.getVersion().equalsIgnoreCase("v9")) || cpm.isEncodedUPCE())
		{pib = new PayloadInfoExtended(cpm);}
		else
		{pib = new PayloadInfoBase(cpm);}
		return pib;
	}
}
