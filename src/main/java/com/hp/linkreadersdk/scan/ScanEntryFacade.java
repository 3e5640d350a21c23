/*
 * Keeps the scan history in step with the resolving of each scanned payload. A scan first goes
 * through saveOfflineDataOrRetrieveExistingEntry, which trims the oldest row once the table holds
 * more than the limit and then either reuses the row with the same data or saves a new offline
 * entry. The update methods then fill in source, type and link name as the payoff is resolved and
 * mark the entry as no longer offline. A single static readOnly flag, shared by every caller,
 * turns all of these writes into no-ops, while the query methods still read.
 */
package com.hp.linkreadersdk.scan;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;
import com.hp.linkreadersdk.resolver.preview.PreviewInfo;
import com.reactiveandroid.query.Select;

import java.util.Date;
import java.util.List;

public class ScanEntryFacade {

    /**
     * Checked at the start of each write method; when true they return without touching the entry
     * or the database.
     */
    private static boolean readOnly = false;

    public static final int SCAN_ENTRIES_LIMIT_SIZE = 100;

    public static void setReadOnly(boolean readOnly) {
        ScanEntryFacade.readOnly = readOnly;
    }

    public static void updateResolvedPayoff(ScanEntry scanEntry, PayloadSource payloadSource, Payoff payoff, String linkName) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setSource(payloadSource);
        scanEntry.setType(getKnownTypesFromLppPayoff(payoff));
        scanEntry.setOfflineScan(false);
        // An explicit link name wins; without one, an SQR payoff takes the scanned data as its
        // name. Example: a null linkName with an SQR payoff sets the type to LINK_SQR, so the name
        // becomes the entry's data.
        if(linkName != null) {
            scanEntry.setLinkName(linkName);
        } else if (QRCodeKnownTypes.LINK_SQR.toString().equals(scanEntry.getType())) {
            scanEntry.setLinkName(scanEntry.getData());
        }
        scanEntry.save();
    }

    private static String getKnownTypesFromLppPayoff(Payoff lppPayoff) {
        // Maps the payoff type to the stored type string, and the payoff must not be null; any
        // payoff type without a case stays UNKNOWN. Example: WEB gives the string of LINK_URL.
        PayoffType payoffType = lppPayoff.getPayoffType();
        QRCodeKnownTypes qrCodeKnownType = QRCodeKnownTypes.UNKNOWN;
        switch (payoffType) {
            case SQR:
                qrCodeKnownType = QRCodeKnownTypes.LINK_SQR;
                break;
            case HTML:
                qrCodeKnownType = QRCodeKnownTypes.LINK_HTML;
                break;
            case LAYOUT:
                qrCodeKnownType = QRCodeKnownTypes.LINK_RICH;
                break;
            case WEB:
                qrCodeKnownType = QRCodeKnownTypes.LINK_URL;
                break;
            case CUSTOM_DATA:
                qrCodeKnownType = QRCodeKnownTypes.LINK_CUSTOMDATA;
                break;
            default:
                break;
        }
        return qrCodeKnownType.toString();
    }

    public static void updateNonLppUrlPayoff(ScanEntry scanEntry, PayloadSource payloadSource) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setSource(payloadSource);
        scanEntry.setType(QRCodeKnownTypes.URL.toString());
        scanEntry.setOfflineScan(false);
        scanEntry.save();
    }

    public static void updateQrCodeRichPayoffScanEntry(String payload, String linkName, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        // The entry is rewritten only while still offline or when the resolved name differs; the
        // stored link name is dereferenced, so it must not be null on an entry that is no longer
        // offline.
        if (scanEntry.isOfflineScan() || !scanEntry.getLinkName().equals(linkName)) {
            ScanEntryFacade.updateQrCodeRichPayoff(linkName,
                    QRCodeKnownTypes.LINK_PAYOFF.toString(), scanEntry);
            // updateQrCodeRichPayoff only sets fields, so this save is what writes them.
            scanEntry.save();
        }
    }

    public static void updateWatermarkScanEntry(String linkName, ScanEntry scanEntry) {
        if (readOnly) return;

        // A null entry is not checked here; the early return in updateFromWatermark handles it.
        ScanEntryFacade.updateFromWatermark(linkName, scanEntry);
    }

    public static void updateSimplePayoffScanEntry(PreviewInfo previewInfo, PayloadSource payloadSource, ScanEntry currentScanEntry) {
        if (readOnly || currentScanEntry == null) return;

        if (currentScanEntry.isOfflineScan() || !currentScanEntry.getLinkName().equals(previewInfo.getDescription())) {
            ScanEntryFacade.updateFromPreviewInfo(previewInfo, payloadSource, currentScanEntry);
        }
    }

    public static void updateSimplePayoffScanEntry(String payload, PayloadSource payloadSource, ScanEntry currentScanEntry) {
        if (readOnly || currentScanEntry == null) return;

        if (currentScanEntry.isOfflineScan() || !currentScanEntry.getLinkName().equals(payload)) {
            ScanEntryFacade.updateSimplePayoffFromUrl(payload, payloadSource, currentScanEntry);
        }
    }

    /**
     * Only turns an offline entry into an online one and saves it; source, type and name stay as
     * they were.
     */
    public static void updateSimplePayoffScanEntry(ScanEntry scanEntry) {
        if (readOnly) return;

        if (scanEntry != null) {
            if (scanEntry.isOfflineScan()) {
                scanEntry.setOfflineScan(false);
                scanEntry.save();
            }
        }
    }

    public static void updateSimplePayoff(PayloadSource source, String mimeType, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        if (scanEntry.isOfflineScan()) {
            ScanEntryFacade.updateFromPayloadSource(source, mimeType, scanEntry);
        }
    }

    public static void setInvalidAndSave(ScanEntry scanEntry, String message) {
        if (readOnly) return;

        // Delegates to the protected overload that takes the same arguments in the other order.
        ScanEntryFacade.setInvalidAndSave(message, scanEntry);
    }

    public static void setErrorAndSave(Boolean error, ScanEntry scanEntry) {
        if (readOnly) return;

        ScanEntryFacade.setErrorAndSave(scanEntry, error);
    }

    public static ScanEntry saveOfflineDataOrRetrieveExistingEntry(String data, PayloadSource source, String originalPayload) {
        // Before adding a new row, select all the rows ordered by update date and check if the size is bigger than 100.
        List<ScanEntry> scanEntriesList = Select.from(ScanEntry.class).orderBy("updated_at ASC").fetch();
        int size = scanEntriesList.size();
        // Only one row, the oldest by updated_at, is removed per call, and only when not read-only
        // and more than 100 already exist. With 101 rows, one is deleted, and the insert of a new payload brings the
        // count back to 101. This runs before the duplicate check, so it also runs when an
        // existing row is reused.
        if (!readOnly && size > SCAN_ENTRIES_LIMIT_SIZE) {
            // If true, remove the row with the oldest UpdatedAt value (oldest scan).

            // Get the first element (min updated_at date)
            ScanEntry min = scanEntriesList.get(0);
            // Delete the oldest one
            min.delete();
        }
        // By the constructor's parameter order, originalPayload goes into the data column and data
        // into the link name, with an empty type; the duplicate lookup that follows therefore
        // matches on originalPayload.
        ScanEntry offlineScanEntry = new ScanEntry(source, originalPayload, data, "");
        return saveUniqueOrRetrieveExistingEntry(offlineScanEntry);
    }

    public static void updateInvalidAccess(ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        // Only the in-memory date changes; nothing is saved here, so the new date reaches the
        // table when the entry is next saved.
        scanEntry.setUpdatedAt(new Date());
    }

    /**
     * Sets the fields without saving; the caller writes them afterwards.
     */
    protected static void updateQrCodeRichPayoff(String linkName, String type, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setLinkName(linkName);
        scanEntry.setType(type);
        scanEntry.setOfflineScan(false);
    }

    protected static void updateFromPreviewInfo(PreviewInfo previewInfo, PayloadSource payloadSource, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setSource(payloadSource);
        scanEntry.setLinkName(previewInfo.getDescription());
        scanEntry.setType(previewInfo.getMimeType());
        ScanEntryFacade.update(scanEntry);
    }

    protected static void updateSimplePayoffFromUrl(String payload, PayloadSource payloadSource, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setSource(payloadSource);
        scanEntry.setLinkName(payload);
        scanEntry.setType("text/html");
        ScanEntryFacade.update(scanEntry);
    }

    protected static void updateFromPayloadSource(PayloadSource source, String mimeType, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setSource(source);
        scanEntry.setType(mimeType);
        ScanEntryFacade.update(scanEntry);
    }

    protected static void updateFromWatermark(String newScanEntryName, ScanEntry currentScanEntry) {
        if (readOnly || currentScanEntry == null) return;

        currentScanEntry.setLinkName(newScanEntryName);
        ScanEntryFacade.update(currentScanEntry);
    }

    /**
     * Common final step for the update helpers: marks the entry as resolved and writes it.
     */
    private static void update(ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setOfflineScan(false);
        scanEntry.save();
    }

    private static ScanEntry saveUniqueOrRetrieveExistingEntry(ScanEntry scanEntry) {
        // In read-only mode the unsaved entry is handed back as it is, so the caller still gets an
        // object with no id.
        if (readOnly || scanEntry == null) return scanEntry;

        // A different routine should be executed depending if database has already the entry/payload or not
        ScanEntry scanEntryFromDatabase = Select.from(ScanEntry.class).where("data = ?", scanEntry.getData()).fetchSingle();

        // Rows are matched by the raw payload in the data column; an existing match is refreshed
        // and returned, so repeated scans of one payload keep a single row.
        if (scanEntryFromDatabase != null) {
            // Refreshing updated_at moves the reused row to the newest end of the history
            // ordering, away from the oldest-first trimming in
            // saveOfflineDataOrRetrieveExistingEntry.
            scanEntryFromDatabase.setUpdatedAt(new Date());
            scanEntryFromDatabase.save();
            return scanEntryFromDatabase;
        } else {
            // If this is a new data, create a new ScanEntry
            scanEntry.save();
            return scanEntry;
        }
    }

    protected static void setInvalidAndSave(String reason, ScanEntry scanEntry) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setValid(false);
        // Use the reason as the name of the invalid entry.
        scanEntry.setLinkName(reason);
        scanEntry.save();
    }

    protected static void setErrorAndSave(ScanEntry scanEntry, Boolean errorStatus) {
        if (readOnly || scanEntry == null) return;

        scanEntry.setError(errorStatus);
        scanEntry.save();
    }

    public static List<ScanEntry> selectAllOrderedByMostRecent() {
        // Newest first by updated_at, so an entry reused by a rescan moves to the top.
        return Select.from(ScanEntry.class).orderBy("updated_at DESC").fetch();
    }

    public static ScanEntry load(Long scanEntryId) {
        return ScanEntry.load(ScanEntry.class, scanEntryId);
    }

    public static List<ScanEntry> selectAllNonErrorOrderedByRecent() {
        // Same newest-first ordering, keeping only rows whose is_error column is 0.
        return Select.from(ScanEntry.class).where("is_error=0").orderBy("updated_at DESC").fetch();
    }
}
