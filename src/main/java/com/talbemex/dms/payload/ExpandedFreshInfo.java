package com.talbemex.dms.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.payload.PayloadInfo;

/**
 * Read-only view of an expanded fresh payload. Getters ask PayloadInfo on every call; only the
 * description is computed once.
 */
public class ExpandedFreshInfo {

    static final String TAG = ExpandedFreshInfo.class.getName();
    static {
        System.loadLibrary("Utils");
    }
    private PayloadInfo mPayloadInfo;
    private String mDescription;

    /**
     *
     * @return Gtin14 value as a String
     */
    public String getGtin14() {
        return mPayloadInfo.getGtin14();
    }

    /**
     *
     * @return Price value from payload or null
     */
    public @Nullable String getPrice() {
        return mPayloadInfo.getPrice();
    }

    /**
     *
     * @return the description of current ExpandedFreshInfo object
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     *
     * @return the Weight from payload in lb
     */
    public String getWeightLb() {
        return mPayloadInfo.getWeightInLbRange1();
    }

    /**
     *
     * @return the Weight from payload in kg
     */
    public String getWeightKg() {
        return mPayloadInfo.getWeightInKgRange1();
    }

    /**
     *
     * @return the count of items from payload
     */
    public String getItemCount() {
        return mPayloadInfo.getCount();
    }

    /**
     *
     * @return the sell by date field from payload
     */
    public String getSellByDate() {
        return mPayloadInfo.getSellBy();
    }

    /**
     *
     * @return the formatted data from a databar in payload
     */
    public String getDataBar() {
        return mPayloadInfo.getDatabar();
    }

    /**
     * Given a cpmPath this function will return a ExpandedFreshInfo object if it
     * is a payload that contains expanded fresh data
     *
     * @param cpmPath the string value of a payload
     * @return ExpandedFreshInfo object or null if the payload has no expanded fresh data
     */
    public static ExpandedFreshInfo getExpandedFreshInfo(@NonNull String cpmPath){

        // Only image payloads with protocol "KE" and version "v9" qualify, and both comparisons
        // are exact and case-sensitive.
        CpmBase cpm = new CpmBase(cpmPath);
        if (cpm.isImage() && cpm.getProtocol().equals("KE") && cpm.getVersion().equals("v9")){
            PayloadInfo payloadInfo = PayloadInfo.createPayloadInfo(cpmPath);
            // Also null when no PayloadInfo can be built from the path.
            return (null != payloadInfo) ? new ExpandedFreshInfo(payloadInfo) : null;
        }

        return null;
    }

    /**
     *
     * @return the description string for the current ExpandedFreshInfo Object
     */
    private String describe() {
        // A null price is rendered by String.format as "null".
        return String.format("ExpandedFreshInfo( Gtin14:%s price:%s weightLb:%s weightKg:%s itemCount:%s sellByDate:%s databar:%s)",
                getGtin14(), getPrice(),  getWeightLb(), getWeightKg(), getItemCount(), getSellByDate(), getDataBar());
    }

    private ExpandedFreshInfo(PayloadInfo payloadInfo){
        this.mPayloadInfo = payloadInfo;
        // Must follow the mPayloadInfo assignment, because describe() reads every getter through
        // it.
        this.mDescription = describe();
    }
}
