/*
 * Updates the most recent ScanInfo row from static helpers, each of which fetches that row, sets
 * one group of fields and saves it back. A shared static readOnly flag, set through setReadOnly,
 * turns every update into a no-op while it is true, though getLastScanInfo still reads. Because
 * each helper re-reads the latest row, a sequence of updates lands on whichever row has the
 * highest id at the moment of each call.
 */
package com.hp.linkreadersdk.scan;

import com.reactiveandroid.query.Select;

public class ScanInfoFacade {
	/**
	 * Static, so it applies to all callers process-wide until changed.
	 */
	private static boolean readOnly = false;

	public static ScanInfo getLastScanInfo() {
		// Ordering by id descending and taking one row yields the row with the highest id.
		ScanInfo scanInfo = Select.from(ScanInfo.class).orderBy("id DESC").fetchSingle();
		// Returns a new unsaved instance instead of null when the table is empty, so callers can
		// set fields and save without a null check.
		return (scanInfo != null) ? scanInfo : new ScanInfo();
	}

	public static void setReadOnly(boolean readOnly) {
		ScanInfoFacade.readOnly = readOnly;
	}

	public static void scanInfoContentSize(int bitmapBytes) {
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		scanInfo.setContentBitmapBytes(bitmapBytes);
		scanInfo.save();
	}

	/**
	 * coinPosition 0, 1 and 2 map to coin1, coin2 and coin3; any other value matches no case, and
	 * the row is saved unchanged.
	 */
	public static void scanInfoCoinSize(int bitmapBytes, int coinPosition) {
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		if (scanInfo != null) {
			switch (coinPosition) {
				case 0:
					scanInfo.setCoin1BitmapBytes(bitmapBytes);
					break;
				case 1:
					scanInfo.setCoin2BitmapBytes(bitmapBytes);
					break;
				case 2:
					scanInfo.setCoin3BitmapBytes(bitmapBytes);
					break;
			}
			scanInfo.save();
		}
	}

	/**
	 * Sets data type and load time together in a single save.
	 */
	public static void scanInfoTimeToLoadUpdate(final String dataType, final long timeToLoadNano) {
		// update data type and time to load and save model
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		scanInfo.setDataType(dataType);
		scanInfo.setTimeToLoad(timeToLoadNano);
		scanInfo.save();
	}

	public static void scanInfoTimeToShowUpdate(long timeToPresentLayoutNano) {
		// update time to show and save model
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		scanInfo.setTimeToShow(timeToPresentLayoutNano);
		scanInfo.save();
	}

	public static void scanInfoCoinsUpdate(long timeToLoadCoinsNano) {
		// update coins time and save model
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		scanInfo.setCoinsTime(timeToLoadCoinsNano);
		scanInfo.save();
	}

	public static void scanInfoTimeShowingLoadingAnimationUpdate(long timeShowingLoadingAnimationNano) {
		// update loading animation time and save model
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		scanInfo.setLoadingAnimationTime(timeShowingLoadingAnimationNano);
		scanInfo.save();
	}

	public static void updateLinkingTimeOnLastScanInfo(long linkingTimerNano) {
		if (readOnly) return;
		ScanInfo scanInfo = getLastScanInfo();
		if (scanInfo != null) {
			scanInfo.setLinkingTime(linkingTimerNano);
			scanInfo.save();
		}
	}
}
