package com.talbemex.dms.internal.utility;

/**
 * Frame rate bookkeeping of one reader module, named after the reader.
 */
public class FrameRateCalc
{
	private final String mReaderName;

	public FrameRateCalc(String readerName)
	{
		mReaderName = readerName;
	}
}
