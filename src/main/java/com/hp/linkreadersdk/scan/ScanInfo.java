/*
 * Persists one record per scan in the scans_info table of AppDatabase through the ReactiveAndroid
 * Model base class, holding status strings, timing values, bitmap byte counts, and payload and
 * payoff data. Each field maps to a column whose name is kept in a public constant, so queries
 * elsewhere, such as the ordering in ScanInfoFacade, can name columns without repeating literals.
 * The payload source is stored as a plain int and converted to and from PayloadSource only inside
 * its accessor pair. Links to a ScanEntry row and to a SetupInfo are held as column-mapped
 * references. equals and hashCode are built over one shared set of fields, so instances compare by
 * content.
 */
package com.hp.linkreadersdk.scan;

import com.hp.linkreadersdk.AppDatabase;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.ForeignKeyAction;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(name = ScanInfo.TABLE_NAME, database = AppDatabase.class)
public class ScanInfo extends Model {
	public static final String TABLE_NAME = "scans_info";

	public static final String PAYLOAD_SOURCE_COLUMN = "payload_source";
	/**
	 * Encoded as 1 for WATERMARK and 0 for every other source; read it only through
	 * getPayloadSource and setPayloadSource, since a stored value other than 1, such as 2, reads
	 * back as QR_CODE.
	 */
	@Column(name = PAYLOAD_SOURCE_COLUMN) private int source;

	public static final String TRIGGER_ERROR_COLUMN = "trigger_error";
	/**
	 * Holds a free-form string; the nested TriggerErrorEnum is not the field type, so any text can
	 * be stored here.
	 */
	@Column(name = TRIGGER_ERROR_COLUMN) String triggerError;

	public static final String RESOLVING_STATUS_COLUMN = "resolving_status";
	@Column(name = RESOLVING_STATUS_COLUMN) String resolvingStatus;

	public static final String TIME_TO_TRIGGER_COLUMN = "time_to_trigger";
	@Column(name = TIME_TO_TRIGGER_COLUMN) long timeToTrigger;

	public static final String TIME_TO_RESOLVE_COLUMN = "time_to_resolve";
	/**
	 * The field and its accessors say linking time but the column is time_to_resolve, so queries
	 * must use TIME_TO_RESOLVE_COLUMN to reach this value.
	 */
	@Column(name = TIME_TO_RESOLVE_COLUMN) long linkingTime;

	public static final String TIME_TO_LOAD_COLUMN = "time_to_load";
	@Column(name = TIME_TO_LOAD_COLUMN) long timeToLoad;

	public static final String TIME_TO_SHOW_COLUMN = "time_to_show";
	@Column(name = TIME_TO_SHOW_COLUMN) long timeToShow;

	public static final String LOADING_ANIMATION_COLUMN = "loading_animation";
	@Column(name = LOADING_ANIMATION_COLUMN) long loadingAnimationTime;

	public static final String COINS_COLUMN = "coins";
	@Column(name = COINS_COLUMN) long coinsTime;

	public static final String SETUP_INFO_COLUMN = "setup_info";
	/**
	 * Column-mapped reference to a separate SetupInfo model stored in its own setup_info table.
	 */
	@Column(name = SETUP_INFO_COLUMN) SetupInfo setupInfo;

	public static final String PAYLOAD_DATA_COLUMN = "payload_data";
	@Column(name = PAYLOAD_DATA_COLUMN) String payloadData;

	public static final String PRESENTATION_STATUS_COLUMN = "presentation_status";
	@Column(name = PRESENTATION_STATUS_COLUMN) String presentationStatus;

	public static final String PAYOFF_STATUS_COLUMN = "payoff_status";
	@Column(name = PAYOFF_STATUS_COLUMN) String payoffStatus;

	public static final String FLASH_STATUS_COLUMN = "flash_status";
	@Column(name = FLASH_STATUS_COLUMN) String flashStatus;

	public static final String PAYOFF_DATA_COLUMN = "payoff_data";
	@Column(name = PAYOFF_DATA_COLUMN) String payoffData;

	public static final String DATA_TYPE_COLUMN = "data_type";
	/**
	 * Read and written through getDataType and setDataType, whose names differ from this field's
	 * spelling.
	 */
	@Column(name = DATA_TYPE_COLUMN) String data_type;

	public static final String LOCATION_COLUMN = "location";
	@Column(name = LOCATION_COLUMN) String location;

	public static final String CONTENT_BITMAP_BYTES_COLUMN = "content_bitmap_bytes";
	/**
	 * Byte count for the content bitmap; the three coin fields below follow the same pattern, one
	 * per coin position 0, 1 and 2 as chosen in ScanInfoFacade.scanInfoCoinSize.
	 */
	@Column(name = CONTENT_BITMAP_BYTES_COLUMN) int contentBitmapBytes;

	public static final String COIN1_BITMAP_BYTES_COLUMN = "coin1_bitmap_bytes";
	@Column(name = COIN1_BITMAP_BYTES_COLUMN) int coin1BitmapBytes;

	public static final String COIN2_BITMAP_BYTES_COLUMN = "coin2_bitmap_bytes";
	@Column(name = COIN2_BITMAP_BYTES_COLUMN) int coin2BitmapBytes;

	public static final String COIN3_BITMAP_BYTES_COLUMN = "coin3_bitmap_bytes";
	@Column(name = COIN3_BITMAP_BYTES_COLUMN) int coin3BitmapBytes;

	public static final String SCAN_ENTRY_FK = "scan_entry";
	/**
	 * ScanInfoFacade sorts on this id in descending order to pick the row it treats as the latest.
	 */
	@PrimaryKey private Long id;
	/**
	 * Foreign key to ScanEntry with CASCADE on delete and update, so deleting the referenced
	 * ScanEntry row also deletes this row, and a change to its key is carried into this column.
	 */
	@Column(name = SCAN_ENTRY_FK, onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	ScanEntry scanEntry;

	public String getPresentationStatus() {
		return presentationStatus;
	}

	public void setPresentationStatus(String presentationStatus) {
		this.presentationStatus = presentationStatus;
	}

	public SetupInfo getSetupInfo() {
		return setupInfo;
	}

	public void setSetupInfo(SetupInfo setupInfo) {
		this.setupInfo = setupInfo;
	}

	public String getResolvingStatus() {
		return resolvingStatus;
	}

	public void setResolvingStatus(String resolvingStatus) {
		this.resolvingStatus = resolvingStatus;
	}

	public int getContentBitmapBytes() {
		return contentBitmapBytes;
	}

	public void setContentBitmapBytes(int contentBitmapBytes) {
		this.contentBitmapBytes = contentBitmapBytes;
	}

	public int getCoin1BitmapBytes() {
		return coin1BitmapBytes;
	}

	public void setCoin1BitmapBytes(int coinBitmapBytes1) {
		this.coin1BitmapBytes = coinBitmapBytes1;
	}

	public int getCoin2BitmapBytes() {
		return coin2BitmapBytes;
	}

	public void setCoin2BitmapBytes(int coinBitmapBytes2) {
		this.coin2BitmapBytes = coinBitmapBytes2;
	}

	public int getCoin3BitmapBytes() {
		return coin3BitmapBytes;
	}

	public void setCoin3BitmapBytes(int coinBitmapBytes3) {
		this.coin3BitmapBytes = coinBitmapBytes3;
	}

	public long getLinkingTime() {
		return linkingTime;
	}

	public void setLinkingTime(long linkingTime) {
		this.linkingTime = linkingTime;
	}

	public String getPayoffStatus() {
		return payoffStatus;
	}

	public void setPayoffStatus(String payoffStatus) {
		this.payoffStatus = payoffStatus;
	}

	public String getPayoffData() {
		return payoffData;
	}

	public void setPayoffData(String payoffData) {
		this.payoffData = payoffData;
	}

	public ScanEntry getScanEntry() {
		return scanEntry;
	}

	public void setScanEntry(ScanEntry scanEntry) {
		this.scanEntry = scanEntry;
	}

	public String getTriggerError() {
		return triggerError;
	}

	public void setTriggerError(String triggerError) {
		this.triggerError = triggerError;
	}

	public long getTimeToTrigger() {
		return timeToTrigger;
	}

	public void setTimeToTrigger(long timeToTrigger) {
		this.timeToTrigger = timeToTrigger;
	}

	/**
	 * Any stored value other than 1 falls to the default branch, so a fresh instance, whose int
	 * field starts at 0, reports QR_CODE.
	 */
	public PayloadSource getPayloadSource() {
		switch (source) {
			case 1: return PayloadSource.WATERMARK;
			default: return PayloadSource.QR_CODE;
		}
	}

	/**
	 * Every source except WATERMARK collapses to 0, so a round trip through this setter and the
	 * getter turns any other PayloadSource into QR_CODE; a null argument throws
	 * NullPointerException from the switch.
	 */
	public void setPayloadSource(PayloadSource payloadSource) {
		switch (payloadSource) {
			case WATERMARK: source = 1; break;
			default: source = 0; break;
		}
	}

	public String getPayloadData() {
		return payloadData;
	}

	public void setPayloadData(String payloadData) {
		this.payloadData = payloadData;
	}

	public String getFlashStatus() {
		return flashStatus;
	}

	public void setFlashStatus(String flashStatus) {
		this.flashStatus = flashStatus;
	}

	public long getTimeToLoad() {
		return timeToLoad;
	}

	public void setTimeToLoad(long time) {
		this.timeToLoad = time;
	}

	public long getTimeToShow() {
		return timeToShow;
	}

	public void setTimeToShow(long timeToShow) {
		this.timeToShow = timeToShow;
	}

	public String getDataType() {
		return data_type;
	}

	public void setDataType(String data_type) {
		this.data_type = data_type;
	}

	public long getLoadingAnimationTime() {
		return loadingAnimationTime;
	}

	public void setLoadingAnimationTime(long loadingAnimationTime) {
		this.loadingAnimationTime = loadingAnimationTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Two instances are equal only when they have the same runtime class, Model's own equals also
	 * accepts them, and every listed primitive and reference field matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass comparison rather than instanceof means a subclass instance is never equal to a
		// plain ScanInfo, which keeps the check symmetric.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		ScanInfo scanInfo = (ScanInfo) o;

		// Primitive fields are compared first with plain inequality; the reference fields that
		// follow need null-aware handling.
		if (timeToTrigger != scanInfo.timeToTrigger) {
			return false;
		}
		if (linkingTime != scanInfo.linkingTime) {
			return false;
		}
		if (timeToLoad != scanInfo.timeToLoad) {
			return false;
		}
		if (timeToShow != scanInfo.timeToShow) {
			return false;
		}
		if (contentBitmapBytes != scanInfo.contentBitmapBytes) {
			return false;
		}
		if (coin1BitmapBytes != scanInfo.coin1BitmapBytes) {
			return false;
		}
		if (coin2BitmapBytes != scanInfo.coin2BitmapBytes) {
			return false;
		}
		if (coin3BitmapBytes != scanInfo.coin3BitmapBytes) {
			return false;
		}
		if (coinsTime != scanInfo.coinsTime) {
			return false;
		}
		if (loadingAnimationTime != scanInfo.loadingAnimationTime) {
			return false;
		}
		// Null-safe comparison: when this side is null, the other side must also be null;
		// otherwise String.equals decides.
		if (payloadData != null ? !payloadData.equals(scanInfo.payloadData) : scanInfo.payloadData != null) {
			return false;
		}
		if (flashStatus != null ? !flashStatus.equals(scanInfo.flashStatus) : scanInfo.flashStatus != null) {
			return false;
		}
		if (triggerError != null ? !triggerError.equals(scanInfo.triggerError) : scanInfo.triggerError != null) {
			return false;
		}
		// Delegates to ScanEntry.equals and SetupInfo.equals below, so equality here depends on
		// how those models define their own.
		if (scanEntry != null ? !scanEntry.equals(scanInfo.scanEntry) : scanInfo.scanEntry != null) {
			return false;
		}
		if (resolvingStatus != null ? !resolvingStatus.equals(scanInfo.resolvingStatus) : scanInfo.resolvingStatus != null) {
			return false;
		}
		if (data_type != null ? !data_type.equals(scanInfo.data_type) : scanInfo.data_type != null) {
			return false;
		}
		if (payoffData != null ? !payoffData.equals(scanInfo.payoffData) : scanInfo.payoffData != null) {
			return false;
		}
		if (setupInfo != null ? !setupInfo.equals(scanInfo.setupInfo) : scanInfo.setupInfo != null) {
			return false;
		}
		if (payoffStatus != null ? !payoffStatus.equals(scanInfo.payoffStatus) : scanInfo.payoffStatus != null) {
			return false;
		}
		// The last field returns its comparison result directly instead of branching to false.
		return location != null ? location.equals(scanInfo.location) : scanInfo.location == null;

	}

	/**
	 * Combines the same fields that equals compares, starting from Model's hash, so equal
	 * instances get equal hashes; a field added to one method must be added to the other.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds a long into an int by XOR-ing its high and low halves, for example 4294967298
		// (high word 1, low word 2) gives 1 XOR 2 = 3.
		result = 31 * result + (int) (timeToTrigger ^ (timeToTrigger >>> 32));
		// Null references contribute 0, matching equals, where two nulls count as equal.
		result = 31 * result + (payloadData != null ? payloadData.hashCode() : 0);
		result = 31 * result + (flashStatus != null ? flashStatus.hashCode() : 0);
		result = 31 * result + (triggerError != null ? triggerError.hashCode() : 0);
		result = 31 * result + (scanEntry != null ? scanEntry.hashCode() : 0);
		result = 31 * result + (resolvingStatus != null ? resolvingStatus.hashCode() : 0);
		result = 31 * result + (data_type != null ? data_type.hashCode() : 0);
		result = 31 * result + (int) (linkingTime ^ (linkingTime >>> 32));
		result = 31 * result + (int) (timeToLoad ^ (timeToLoad >>> 32));
		result = 31 * result + (int) (timeToShow ^ (timeToShow >>> 32));
		result = 31 * result + (payoffData != null ? payoffData.hashCode() : 0);
		// Int fields are added directly, with no folding needed.
		result = 31 * result + contentBitmapBytes;
		result = 31 * result + coin1BitmapBytes;
		result = 31 * result + coin2BitmapBytes;
		result = 31 * result + coin3BitmapBytes;
		result = 31 * result + (setupInfo != null ? setupInfo.hashCode() : 0);
		result = 31 * result + (int) (coinsTime ^ (coinsTime >>> 32));
		result = 31 * result + (int) (loadingAnimationTime ^ (loadingAnimationTime >>> 32));
		result = 31 * result + (payoffStatus != null ? payoffStatus.hashCode() : 0);
		result = 31 * result + (location != null ? location.hashCode() : 0);
		return result;
	}


	public long getCoinsTime() {
		return coinsTime;
	}

	public void setCoinsTime(long coinsTime) {
		this.coinsTime = coinsTime;
	}

	/**
	 * Holds a single constant; triggerError is a String column, so the enum is not persisted here.
	 */
	public enum TriggerErrorEnum {
		QR_CODE_UNKNOWN;
	}

}
