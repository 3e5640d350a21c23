/*
 * Persists one scan history record in the scan_entries table and passes it between Android
 * components as a Parcelable. The payload source is stored as a small integer code, converted to
 * and from PayloadSource by setSource and getSource. Parcelling writes only the row id, saving the
 * entry first when it has none, and unparcelling loads the row back from the database, so what
 * crosses over is the last saved state. equals and hashCode combine the Model base result with the
 * column values.
 */
package com.hp.linkreadersdk.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.AppDatabase;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Table(name = "scan_entries", database = AppDatabase.class)
public class ScanEntry extends Model implements Parcelable {

    @PrimaryKey
    private Long id;

    /**
     * Holds 0, 1 or 2 when written through setSource; 0 is the default and reads back as QR_CODE.
     */
    @Column(name = "payload_source")
    private int source = 0;

    @Column(name = "mime_type")
    private String type;

    @Column(name = "data")
    private String data;

    @Column(name = "link_name")
    private String linkName;

    @Column(name = "created_at")
    private Date createdAt = new Date();

    /**
     * Starts as a reference to the same Date object as createdAt; setUpdatedAt later replaces the
     * reference instead of changing that Date.
     */
    @Column(name = "updated_at")
    private Date updatedAt = createdAt;

    /**
     * New entries start as offline scans; the facade clears this flag once a payoff has been
     * resolved for them.
     */
    @Column(name = "is_offline_scan")
    private boolean offlineScan = true;

    @Column(name = "counter")
    private int counter = 1;

    @Column(name = "is_valid")
    private boolean isValid = true;

    @Column(name = "is_error")
    private boolean error = false;

    public ScanEntry() {
    }

    public ScanEntry(PayloadSource payloadSource, String data, String linkName, String type) {
        // Calls the no-argument constructor first, then routes the payload source through
        // setSource so it is stored as its integer code.
        this();
        setSource(payloadSource);
        setData(data);
        setLinkName(linkName);
        setType(type);
    }

    public Long getId() {
        return id;
    }

    public PayloadSource getSource() {
        // Code 2 reads back as SDK, code 1 as a watermark; every other code reads as a QR code.
        switch (source) {
            case 2:
                return PayloadSource.SDK;
            case 1:
                return PayloadSource.WATERMARK;
            default:
                return PayloadSource.QR_CODE;
        }
    }

    public void setSource(PayloadSource source) {
        // Example: WATERMARK stores 1 and QR_CODE stores 0; a null source makes the enum switch
        // throw NullPointerException.
        switch (source) {
            case SDK:
                this.source = 2;
                break;
            case WATERMARK:
                this.source = 1;
                break;
            default:
                this.source = 0;
                break;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    protected void setData(String data) {
        this.data = data;
    }

    private Date getCreatedAt() {
        return createdAt;
    }

    private void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAtAsString(String format) throws ParseException {
        // The pattern is applied with the device default locale, so month and day names follow the
        // user's language; an invalid pattern throws IllegalArgumentException from the
        // SimpleDateFormat constructor.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(updatedAt);
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public boolean isOfflineScan() {
        return offlineScan;
    }

    public void setOfflineScan(boolean offlineScan) {
        this.offlineScan = offlineScan;
    }

    @SuppressWarnings("unused")
    private int getCounter() {
        return counter;
    }

    @SuppressWarnings("unused")
    private void setCounter(int counter) {
        this.counter = counter;
    }

    private Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isValid() {
        return isValid;
    }

    protected void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isError() {
        return error;
    }

    protected void setError(boolean error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The Model base equality must hold as well before the column values are compared.
        if (!super.equals(o)) return false;

        ScanEntry scanEntry = (ScanEntry) o;

        if (offlineScan != scanEntry.offlineScan) return false;
        if (counter != scanEntry.counter) return false;
        if (isValid != scanEntry.isValid) return false;
        if (error != scanEntry.error) return false;
        if (source != scanEntry.source) return false;
        if (type != null ? !type.equals(scanEntry.type) : scanEntry.type != null) return false;
        if (data != null ? !data.equals(scanEntry.data) : scanEntry.data != null) return false;
        if (linkName != null ? !linkName.equals(scanEntry.linkName) : scanEntry.linkName != null)
            return false;
        if (createdAt != null ? !createdAt.equals(scanEntry.createdAt) : scanEntry.createdAt != null)
            return false;
        return updatedAt != null ? updatedAt.equals(scanEntry.updatedAt) : scanEntry.updatedAt == null;

    }

    @Override
    public int hashCode() {
        // Starts from the Model hash and folds in each column with the usual multiply-by-31 step,
        // covering the same fields that equals compares.
        int result = super.hashCode();
        result = 31 * result + source;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (linkName != null ? linkName.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (offlineScan ? 1 : 0);
        result = 31 * result + counter;
        result = 31 * result + (isValid ? 1 : 0);
        result = 31 * result + (error ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id goes into the parcel. An entry with no id is saved first and the id that
        // save returns is written; an entry that already has one is not saved again, so changes
        // made since its last save are not carried.
        dest.writeLong(this.getId() == null ? this.save() : this.getId());
    }

    public static final Creator<ScanEntry> CREATOR = new Creator<ScanEntry>() {
        @Override
        public ScanEntry createFromParcel(Parcel source) {
            // Rebuilds the entry by loading its row by id, so the receiver sees the database state
            // rather than a copy of the sender's fields.
            return ScanEntry.load(ScanEntry.class, source.readLong());
        }

        @Override
        public ScanEntry[] newArray(int size) {
            return new ScanEntry[size];
        }
    };
}
